/*
 * Matches chat notification text to phone contacts. parseContact splits a sender string into a
 * contact name and an optional sub-name. findPhoneNumbers walks a contacts cursor for rows whose
 * display name equals a given name, passes each of their phone numbers through normalizeNumber and
 * keeps each result once. findCountry searches the fixed table built by getCountryList for an
 * entry whose dialing code matches a given code. The methods hold no state, so they can be called
 * in any order.
 */
package app.changelog;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import t5.ChatNotification;

public class PhoneContacts {

	/**
	 * Trims a raw phone number, deletes spaces, dashes and parentheses, strips all leading zeros,
	 * then drops one leading character that is neither a plus nor a digit and one trailing
	 * non-digit. For example, "+1 (555) 123-4567" becomes "+15551234567" and "0044 20" becomes
	 * "4420". At least one non-zero character must remain after cleaning; an empty or all-zero
	 * value makes charAt throw StringIndexOutOfBoundsException.
	 */
	public String normalizeNumber(String number){
		
		
		String stripNumber=number.trim();
		if(stripNumber.contains(" ")){
			stripNumber=stripNumber.replace(" ", "");
		}
		if(stripNumber.contains("-")){
			stripNumber=stripNumber.replace("-", "");
		}
		if(stripNumber.contains("(")){
		stripNumber=stripNumber.replace("(","");
		
		}
		if(stripNumber.contains(")")){
			stripNumber=stripNumber.replace(")","");
		}
		// This loops rather than stripping once, so "0091..." loses both zeros.
		while(stripNumber.charAt(0) =='0'){
			
			stripNumber=stripNumber.substring(1,stripNumber.length());
			
		}
		
		if(stripNumber.charAt(0) =='+'){
			
			
		}else{
			// Only one stray character is removed here, so "#123" becomes "123"; a plus sign is
			// left in place to mark an international number.
			if(Character.digit(stripNumber.charAt(0), 10)==-1){
				stripNumber=stripNumber.substring(1,stripNumber.length());
			}
			
		}
		
		// Likewise only one trailing non-digit is cut, so "123;" becomes "123".
		if(Character.digit(stripNumber.charAt(stripNumber.length()-1), 10)==-1){
			stripNumber=stripNumber.substring(0,stripNumber.length()-1);
		}
		
		
				
		return stripNumber;
	}
	/**
	 * Returns the whole table entry, such as "Afghanistan,+93", or an empty string when nothing
	 * matches. The code may be given with or without the plus, because both forms are compared.
	 * The loop does not stop at the first hit, so a shared code yields the last matching entry:
	 * "1" returns "United States,+1".
	 */
	public String findCountry(String countryCode){
		ArrayList<String> countryList=getCountryList();
		String code="";
		
		for(String country:countryList){
			if(country !="" && country.contains(",")){
				String[] split=country.split(",",2);
				
				if(split[1].trim().equals(countryCode) || split[1].trim().equals("+"+countryCode)){
					code=country;
				}
			}
		}
		
		
		return code;
	}
	
	
	/**
	 * Splits a notification sender string into contactName and, when present, subName, setting
	 * hasSubName to "Y". The colon step runs first, so for "Work @ Alice: hi" it stores "hi"; the
	 * at-sign step then overwrites subName with "Work" and leaves contactName as "Alice". With no
	 * separators, the trimmed input becomes contactName and the sub-name fields are not set.
	 */
	public ChatNotification parseContact(String contact){
		ChatNotification notification=new ChatNotification();
		
		String stripContact=contact.trim();
		// "name: part" keeps the name and stores the part after the colon
		if (stripContact.contains(":")){
			
			String[] splitContact=stripContact.split(":",2);
			stripContact=splitContact[0].trim();
			// A one-character remainder, as in "Bob: x", is not kept as a sub-name, though the
			// name is still cut to "Bob".
			if(!"".equals(splitContact[1].trim()) && splitContact[1].trim().length()!=1){
				notification.hasSubName="Y";
				notification.subName=splitContact[1].trim();
				
			}
			
		}
		// "part @ name" keeps the name and stores the part before the at sign
		if (stripContact.contains("@")){
			String[] splitContact=stripContact.split("@", 2);
			// When nothing follows the at sign, the name keeps the at sign and no sub-name is set.
			if(!"".equals(splitContact[1].trim())){
				stripContact=splitContact[1].trim();
				notification.hasSubName="Y";
				notification.subName=splitContact[0].trim();
			}

			
		}
		if (stripContact.contains("(")){
			
			// The pattern needs a space before the parenthesis: "Alice (2)" becomes "Alice", while
			// "Alice(2)" has no match and stays whole.
			String[] splitContact=stripContact.split(" \\(",2);
			
			stripContact=splitContact[0].trim();

			
		}
		
		notification.contactName=stripContact;
		
		return notification;
	}
	
	
/**
 * Scans the given contacts cursor, which must expose _ID, DISPLAY_NAME and HAS_PHONE_NUMBER. For
 * every row whose display name equals displayName ignoring case, it queries that contact's phone
 * rows by CONTACT_ID, so numbers from several contacts with the same name are merged. This method
 * closes the passed cursor, so the caller must not use it afterwards; a null cursor or a null
 * displayName yields an empty list.
 */
public ArrayList<String> findPhoneNumbers(ContentResolver resolver,Cursor cursor,String displayName) {

	
	ArrayList<String> phoneNumbers= new ArrayList<String>();
	
	
    int cursorCount = (cursor != null) ? cursor.getCount() : 0;
    if (cursorCount > 0) {
        while (cursor != null && cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            if (displayName!=null && displayName.equalsIgnoreCase(name)) {
            	if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                Cursor pCur = resolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[]{id}, null);
				while (pCur.moveToNext()) {
                	// Duplicates are detected after normalization, so "+1 555-1234" and
                	// "+15551234" are stored once, and the linear scan keeps first-seen order.
                	boolean equals=false;
					String number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String stripNumber= normalizeNumber(number);
					for (String search:phoneNumbers){
					    if(search.equals(stripNumber)){
					    	equals=true;
			
					    }
					}
					if(!equals){
						phoneNumbers.add(stripNumber);
					}
					
					
				}
				// Each per-contact phone cursor is closed once it has been read, before the next
				// contacts row is examined.
				pCur.close();
			}
          
            }
        }
    }
    if(cursor!=null){
        cursor.close();
    }
    return phoneNumbers;
 }


/**
 * Builds a fresh list on every call. Each entry is a country name, a comma and a plus-prefixed
 * dialing code, and several entries share a code, such as +1 and +44.
 */
public ArrayList<String> getCountryList(){
	ArrayList<String> countries=new ArrayList<String>();
	countries.add("Afghanistan,+93");
	countries.add("Albania,+355");
	countries.add("Algeria,+213");
	countries.add("American Samoa,+1");
	countries.add("Andorra,+376");
	ListUtils.addAll4(countries,"Angola,+244","Anguilla,+1","Antigua & Barbuda,+1","Argentina,+54");
	ListUtils.addAll4(countries,"Armenia,+374","Aruba,+297","Ascension Island,+247","Australia,+61");
	ListUtils.addAll4(countries,"Austria,+43","Azerbaijan,+994","Bahamas,+1","Bahrain,+973");
	ListUtils.addAll4(countries,"Bangladesh,+880","Barbados,+1","Belarus,+375","Belgium,+32");
	ListUtils.addAll4(countries,"Belize,+501","Benin,+229","Bermuda,+1","Bhutan,+975");
	ListUtils.addAll4(countries,"Bolivia,+591","Bosnia & Herzegovina,+387","Botswana,+267","Brazil,+55");
	ListUtils.addAll4(countries,"British Indian Ocean Territory,+246","British Virgin Islands,+1","Brunei,+673","Bulgaria,+359");
	ListUtils.addAll4(countries,"Burkina Faso,+226","Burundi,+257","Cambodia,+855","Cameroon,+237");
	ListUtils.addAll4(countries,"Canada,+1","Cape Verde,+238","Caribbean Netherlands,+599","Cayman Islands,+1");
	ListUtils.addAll4(countries,"Central African Republic,+236","Chad,+235","Chile,+56","China,+86");
	ListUtils.addAll4(countries,"Christmas Island,+61","Cocos (Keeling) Islands,+61","Colombia,+57","Comoros,+269");
	ListUtils.addAll4(countries,"Congo(DRC),+243","Congo(Republic),+242","Cook Islands,+682","Costa Rica,+506");
	ListUtils.addAll4(countries,"Croatia,+385","Cuba,+53","Curaçao,+599","Cyprus,+357");
	ListUtils.addAll4(countries,"Czech Republic,+420","Côte d’Ivoire,+225","Denmark,+45","Djibouti,+253");
	ListUtils.addAll4(countries,"Dominica,+1","Dominican Republic,+1","Ecuador,+593","Egypt,+20");
	ListUtils.addAll4(countries,"El Salvador,+503","Equatorial Guinea,+240","Eritrea,+291","Estonia,+372");
	ListUtils.addAll4(countries,"Ethiopia,+251","Falkland Islands(Islas Malvinas),+500","Faroe Islands,+298","Fiji,+679");
	ListUtils.addAll4(countries,"Finland,+358","France,+33","French Guiana,+594","French Polynesia,+689");
	ListUtils.addAll4(countries,"Gabon,+241","Gambia,+220","Georgia,+995","Germany,+49");
	ListUtils.addAll4(countries,"Ghana,+233","Gibraltar,+350","Greece,+30","Greenland,+299");
	ListUtils.addAll4(countries,"Grenada,+1","Guadeloupe,+590","Guam,+1","Guatemala,+502");
	ListUtils.addAll4(countries,"Guernsey,+44","Guinea,+224","Guinea-Bissau,+245","Guyana,+592");
	ListUtils.addAll4(countries,"Haiti,+509","Honduras,+504","Hong Kong,+852","Hungary,+36");
	ListUtils.addAll4(countries,"Iceland,+354","India,+91","Indonesia,+62","Iran,+98");
	ListUtils.addAll4(countries,"Iraq,+964","Ireland,+353","Isle of Man,+44","Israel,+972");
	ListUtils.addAll4(countries,"Italy,+39","Jamaica,+1","Japan,+81","Jersey,+44");
	ListUtils.addAll4(countries,"Jordan,+962","Kazakhstan,+7","Kenya,+254","Kiribati,+686");
	ListUtils.addAll4(countries,"Kuwait,+965","Kyrgyzstan,+996","Laos,+856","Latvia,+371");
	ListUtils.addAll4(countries,"Lebanon,+961","Lesotho,+266","Liberia,+231","Libya,+218");
	ListUtils.addAll4(countries,"Liechtenstein,+423","Lithuania,+370","Luxembourg,+352","Macau,+853");
	ListUtils.addAll4(countries,"Macedonia(FYROM),+389","Madagascar,+261","Malawi,+265","Malaysia,+60");
	ListUtils.addAll4(countries,"Maldives,+960","Mali,+223","Malta,+356","Marshall Islands,+692");
	ListUtils.addAll4(countries,"Martinique,+596","Mauritania,+222","Mauritius,+230","Mayotte,+262");
	ListUtils.addAll4(countries,"Mexico,+52","Micronesia,+691","Moldova,+373","Monaco,+377");
	ListUtils.addAll4(countries,"Mongolia,+976","Montenegro,+382","Montserrat,+1","Morocco,+212");
	ListUtils.addAll4(countries,"Mozambique,+258","Myanmar(Burma),+95","Namibia,+264","Nauru,+674");
	ListUtils.addAll4(countries,"Nepal,+977","Netherlands,+31","New Caledonia,+687","New Zealand,+64");
	ListUtils.addAll4(countries,"Nicaragua,+505","Niger,+227","Nigeria,+234","Niue,+683");
	ListUtils.addAll4(countries,"Norfolk Island,+672","North Korea,+850","Northern Mariana Islands,+1","Norway,+47");
	ListUtils.addAll4(countries,"Oman,+968","Pakistan,+92","Palau,+680","Palestine,+970");
	ListUtils.addAll4(countries,"Panama,+507","Papua New Guinea,+675","Paraguay,+595","Peru,+51");
	ListUtils.addAll4(countries,"Philippines,+63","Poland,+48","Portugal,+351","Puerto Rico,+1");
	ListUtils.addAll4(countries,"Qatar,+974","Romania,+40","Russia,+7","Rwanda,+250");
	ListUtils.addAll4(countries,"Réunion,+262","Samoa,+685","San Marino,+378","Saudi Arabia,+966");
	ListUtils.addAll4(countries,"Senegal,+221","Serbia,+381","Seychelles,+248","Sierra Leone,+232");
	ListUtils.addAll4(countries,"Singapore,+65","Sint Maarten,+1","Slovakia,+421","Slovenia,+386");
	ListUtils.addAll4(countries,"Solomon Islands,+677","Somalia,+252","South Africa,+27","South Korea,+82");
	ListUtils.addAll4(countries,"South Sudan,+211","Spain,+34","Sri Lanka,+94","St. Barthélemy,+590");
	ListUtils.addAll4(countries,"St. Helena,+290","St. Kitts & Nevis,+1","St. Lucia,+1","St. Martin,+590");
	ListUtils.addAll4(countries,"St. Pierre & Miquelon,+508","St. Vincent & Grenadines,+1","Sudan,+249","Suriname,+597");
	ListUtils.addAll4(countries,"Svalbard & Jan Mayen,+47","Swaziland,+268","Sweden,+46","Switzerland,+41");
	ListUtils.addAll4(countries,"Syria,+963","São Tomé & Príncipe,+239","Taiwan,+886","Tajikistan,+992");
	ListUtils.addAll4(countries,"Tanzania,+255","Thailand,+66","Timor-Leste,+670","Togo,+228");
	ListUtils.addAll4(countries,"Tokelau,+690","Tonga,+676","Trinidad & Tobago,+1","Tristan da Cunha,+290");
	ListUtils.addAll4(countries,"Tunisia,+216","Turkey,+90","Turkmenistan,+993","Turks & Caicos Islands,+1");
	ListUtils.addAll4(countries,"Tuvalu,+688","U.S. Virgin Islands,+1","Uganda,+256","Ukraine,+380");
	ListUtils.addAll4(countries,"United Arab Emirates,+971","United Kingdom,+44","United States,+1","Uruguay,+598");
	ListUtils.addAll4(countries,"Uzbekistan,+998","Vanuatu,+678","Vatican City,+39","Venezuela,+58");
	ListUtils.addAll4(countries,"Vietnam,+84","Wallis & Futuna,+681","Western Sahara,+212","Yemen,+967");
	countries.add("Zambia,+260");
	countries.add("Zimbabwe,+263");
	countries.add("Åland Islands,+358");
	return countries;
}	
	

}
