/*
 * Parses date strings and formats Date values by a pattern of tokens such as dd, mmm, yyyy, hh,
 * minute and am, through one shared instance. parseFormat splits the pattern into parsedData, a
 * list of literal strings and Field entries, by repeatedly taking the earliest token match. For
 * parsing, parseDateFormat walks that list along the data, setData stores each value, and
 * makeDateObject applies them over the current time; for formatting, getDateField renders each
 * Field and literals are copied. Every public call resets and rewrites this shared state, so one
 * call must finish before another begins.
 */
package com.garlevel.prosketcher.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class DateFormaterUtil {

	
	/**
	 * Lowercased pattern used for token matching; originalFormat keeps the caller's case for
	 * literals and for capitalization.
	 */
	private String format;
	private String dateData ;
	private String originalFormat;
	
	/**
	 * Built by parseFormat as String literals and Field entries in pattern order; both parsing and
	 * formatting read it.
	 */
	private Vector parsedData  = new Vector();
	
	private Date dateObj ;
	/**
	 * Parsed values, where -1 or null means the data did not supply them and makeDateObject keeps
	 * the current time's value; month and day are 0-based.
	 */
	private int date  =-1;
	private int hours = -1;
	private int second = -1;
	private int month = -1;
	private int minutes =-1;
	private String zone;
	private String year;
	private String phase;
	
	private int day =-1;
	
	

	private static DateFormaterUtil  instance;
	
	/**
	 * Length rules from getFieldLengthType: FIXED reads exactly the token's length, VARIABLE a run
	 * of digits or letters.
	 */
	private static final int FIXED_TYPE = 0;
	private static final int VARIABLE_TYPE = 1;
	
	/**
	 * Data kinds from getFieldDataType: INTEGER fields are read as digits and parsed, STRING
	 * fields as letters.
	 */
	private static final int STRING_TYPE = 0;
	private static final int INTEGER_TYPE = 1;
	
	//an index in Array.
	private static final int DATE_INDEX = 0;
	/**
	 * Each index is a row of formatRecoznizer and a case in setData and getDateField;
	 * getFieldLengthType depends on MINUT_INDEX being below YEAR_INDEX and PHASE_INDEX.
	 */
	private static final int HOUR_INDEX = 1;
	private static final int SECOND_INDEX = 2;
	private static final int MONTH_INDEX =3;
	private static final int ZONE_INDEX = 4;
	private static final int DAY_INDEX = 5;
	private static final int MINUT_INDEX = 6;
	private static final int YEAR_INDEX = 7;
	private static final int PHASE_INDEX = 8;
	//formatRecognizer - recognizes format. the order defines the priority of matching
	private static final String [][] formatRecoznizer = new String[][]{
		{"dd"},//DATE
		{"hh"},//HOUR
		{"second","ss"},
		{"mmm","month","mm"}, 
		{"zone","tzd"},
		{"sday","days","day"} ,
		{"minute"} ,
		{"yyyy","yy"},
		{"am","pm"}
		};
	
	/**
	 * Month names are indexed 0 to 11 like Calendar.MONTH; the day tables below are indexed 0 to 6
	 * from Sunday, i.e. DAY_OF_WEEK minus 1.
	 */
	private static final String [] 
		MONTH_SHORT_FORMAT = new String[]{"jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec"};
	
	private static final String [] MONTH_FULL_FORMAT = new String[]{"january","february","march"
			,"april","may","june","july","august","september","october","november","december"};
	
	private static final String [] DAYS_SHORT_FORM = new String[]{
		"sun","mon","tues","wed","thu","fri","sat"
	};
	
	private static final String [] DAYS_FULL_FORM = new String[]{
		"sunday","monday","tuesday","wednesday","thursday","friday","saturday"
	};
	
	private static final String [] DAYS_VERY_SHORT_FORM = new String[]{
		"sn","m","t","w","th","f","s"
	};
	
	
	
	/**
	 * One token found in the pattern: fieldType is its formatRecoznizer row, leftIndex its
	 * position in the pattern, and locationIndex which spelling in that row matched, e.g. 2 for
	 * "mm" in the month row.
	 */
	private  class Field {
		int fieldType;
		int leftIndex;
		int locationIndex;
		
		public Field (int type,int index, int gloalIndex){
			this.fieldType = type;
			this.leftIndex =index;
			this.locationIndex=gloalIndex;
		}
		
		int getFieldType(){
			return this.fieldType;
		}
		
		int getLeftIndex (){
			return this.leftIndex;
		}
		
		int getLocationIndex(){
			return this.locationIndex;
		}
		
	}

	private DateFormaterUtil (){
		
	}
	
	public static synchronized DateFormaterUtil getInstance (){
		if (instance == null){
			instance = new DateFormaterUtil();
		}
		
		return instance;
	}

	/**
	 * Parses data with sourceFormat and renders the result with destFormat, e.g. "07-jan" with
	 * "dd-mmm" and "Mmm dd" gives "Jan 07"; blank or whitespace-only data gives "" without
	 * parsing.
	 */
	public String formateDate(String data, String sourceFormat,String destFormat){
		if (data.trim().length()==0){
			return "";
		}
		Date tmpDate = formateDate (sourceFormat,data);
		return formateDate(destFormat,tmpDate);
	}
	
	/**
	 * The data is lowercased so letters match the lowercase name tables; reset and parseFormat
	 * must run before parseDateFormat, which reads parsedData.
	 */
	public Date formateDate(String format,String data){
		dateData = data.toLowerCase();
		this.format = format.toLowerCase();
		originalFormat = format;
		reset();
		parseFormat();
		parseDateFormat();
		return makeDateObject();
		
	}
	
	/**
	 * A token whose first letter is uppercase in the caller's pattern gets its value capitalized,
	 * so "Days" gives "Monday" while "days" gives "monday".
	 */
	public String formateDate (String format,Date date){
		
		dateObj = date;
		this.format = format.toLowerCase();
		originalFormat = format;
		reset();
		parseFormat();
		String finalData = "";
		for (int i=0;i< parsedData.size();i++){
			Object object = parsedData.elementAt(i);
			String tmpStr;
			if (object instanceof Field){
				tmpStr = getDateField(((Field)object).fieldType,((Field)object).locationIndex,dateObj);
				if (isCapitalLatter(((Field)object).leftIndex,originalFormat)){
					tmpStr = makeCapitalLatter (tmpStr);
				}
			}else 
				tmpStr = object.toString();
			finalData = finalData +tmpStr ;
		}
		return finalData;
		
	}
	
	/**
	 * Only ASCII A to Z count; leftIndex is the token's start in the caller's pattern.
	 */
	private boolean isCapitalLatter (int leftIndex,String str){
		int ch = str.charAt(leftIndex);
		if (ch >='A' && ch <='Z'){
			return true;
		}
		return false;
		
	}
	/**
	 * Uppercases only the first character; an empty string makes substring throw.
	 */
	private String makeCapitalLatter (String str){
		String secondPart = str.substring(1,str.length());
		String firstPart = str.substring(0,1).toUpperCase();
		return firstPart+secondPart;
	}
	
	/**
	 * Used when formatting hours to decide between the 12-hour and 24-hour clock.
	 */
	private boolean isFieldPresent (int fieldType){
		for (int i=0;i<parsedData.size();i++){
			Object object = parsedData.elementAt(i);
			if (object instanceof Field){
				if (((Field)object).fieldType == fieldType){
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Sets a fresh Calendar to the instance's dateObj and reads one field; the day of the month
	 * and the numeric month are padded to two digits, while hours, minutes and seconds are not, so
	 * 7 minutes renders as "7".
	 */
	private String getDateField(int fieldType,int internalIndex,Date dateObject){
		String tmpData = null;
		Calendar calender = Calendar.getInstance();	
		Date dateBackup = calender.getTime();
		
		calender.setTime(dateObj);
		switch (fieldType){
		case DATE_INDEX:
			tmpData = ""+calender.get(Calendar.DATE);
			if (tmpData.trim().length() <2){
				tmpData = "0"+tmpData;
			}
			break;
		case HOUR_INDEX:
			// With an am/pm token the 12-hour clock is used, where noon and midnight are 12.
			if (isFieldPresent(PHASE_INDEX)){
				tmpData = ""+(calender.get(Calendar.HOUR) == 0 ? 12 : calender.get(Calendar.HOUR));
			}else {
				tmpData = ""+calender.get(Calendar.HOUR_OF_DAY);
			}
			break;
		case SECOND_INDEX:
			tmpData = ""+calender.get(Calendar.SECOND);
			break;
		case MONTH_INDEX:
			// locationIndex 0 ("mmm") gives the short name, 1 ("month") the full name, 2 ("mm")
			// the month number plus one, so March gives "03".
			int val = calender.get(Calendar.MONTH);
			if (internalIndex ==0){
				tmpData = MONTH_SHORT_FORMAT[val];
			}else if (internalIndex ==1){
				tmpData = MONTH_FULL_FORMAT[val];
			}else {
				tmpData = ""+(val+1);
			}
			if (tmpData.length() <2){
				tmpData= "0"+tmpData;
			}
			break;
		case ZONE_INDEX:
			tmpData = calender.getTimeZone().getID();
			break;
		case DAY_INDEX:
			// Sunday maps to 0; locationIndex 0 ("sday"), 1 ("days") and 2 ("day") pick the very
			// short, full or short table.
			val = calender.get(Calendar.DAY_OF_WEEK)-1;
			if (internalIndex == 0){
				tmpData = DAYS_VERY_SHORT_FORM[val];
			}else if ( internalIndex == 1 ){
				tmpData = DAYS_FULL_FORM[val];
			}else {
				tmpData = DAYS_SHORT_FORM[val];
			}
			break;
		case MINUT_INDEX:
			tmpData = ""+calender.get(Calendar.MINUTE);
			break;
		case YEAR_INDEX:
			tmpData = ""+ calender.get(Calendar.YEAR);
			// "yy" keeps all but the first two digits of the year.
			if (internalIndex == 1){
				tmpData = tmpData.substring(2,tmpData.length());
			}
			break;
		case PHASE_INDEX:
			if (calender.get(Calendar.AM_PM) ==Calendar.AM){
				tmpData="AM";
							
			}else {
				tmpData = "PM";
			}
		}
		calender.setTime(dateBackup);
		return tmpData;
	}
	
	private int getFieldLengthType (int fieldIndex){
		// Indices up to MINUT_INDEX are read as a run of digits or letters; year and am/pm read
		// exactly the token length, e.g. 4 chars for "yyyy", 2 for "yy".
		if (fieldIndex <=MINUT_INDEX) return VARIABLE_TYPE;
		else {
			return FIXED_TYPE;
		}
	}
	/**
	 * Only the numeric "mm" spelling makes the month an integer.
	 */
	private int getFieldDataType (int fieldIndex,int fieldInternalIndex ){
		switch( fieldIndex ){
			
			case DATE_INDEX:
			case HOUR_INDEX:
			case SECOND_INDEX:
			case MINUT_INDEX:
			case YEAR_INDEX:
				return INTEGER_TYPE;
			case MONTH_INDEX:
				//in case so string is [MM]
				if (fieldInternalIndex ==2) return INTEGER_TYPE;
				else return STRING_TYPE;
			case ZONE_INDEX:
			case PHASE_INDEX:
			case DAY_INDEX:
			default:
				return STRING_TYPE;
		}
		
		
	}
	/**
	 * Integer fields are parsed first, so an empty or non-digit run throws NumberFormatException;
	 * a name missing from the tables gives -1, which leaves month or day unset.
	 */
	private void setData(int fieldIndex,int fieldInternalIndex,String data){
		int iData = 0;
		if (getFieldDataType(fieldIndex,fieldInternalIndex)== INTEGER_TYPE){
			iData = Integer.parseInt(data);
		} 
		switch (fieldIndex){
			case DATE_INDEX :
				date = iData;
				break;
			case HOUR_INDEX:
				hours = iData;
				break;
			case SECOND_INDEX :
				second = iData;
				break;
			case MONTH_INDEX:
				if (fieldInternalIndex==2){
				month = iData-1; //because 0 index based.
				}else {
					month = getMonthIndex(data,fieldInternalIndex );
				}
				break;
			case ZONE_INDEX:
				zone = new String (data);
				break;
			case DAY_INDEX:
				day = getDayIndex(data,fieldInternalIndex );
				break;
			case MINUT_INDEX:
				minutes = iData;
				break;
			case YEAR_INDEX:
				year = new String(data);
				break;
			case PHASE_INDEX:
				phase = new String(data);
				break;
	
		}
		
	}
	
	/**
	 * Starts from the current time in the default zone and overwrites only the fields the data
	 * supplied, so "07-jan" keeps the current year, hour and minute.
	 */
	private Date makeDateObject(){
		//default it uses default time zone
		
		Calendar calender = Calendar.getInstance();
		Date currentDate = calender.getTime();
		if (date != -1 ){
			calender.set(Calendar.DATE, date);
		}
		if (second != -1){
			calender.set(Calendar.SECOND, second);
		}
		if (month != -1 ){
			calender.set(Calendar.MONTH,month );
		}
		if (minutes != -1){
			calender.set(Calendar.MINUTE, minutes );
		}
		if (year !=null){
			// A two-digit year takes the current year's first two digits, so with a current year
			// starting "20", "07" becomes 2007.
			if (year.length()==2){
				int currentYear = calender.get(Calendar.YEAR);
				year = (""+currentYear).substring(0,2)+year;
			}
			calender.set(Calendar.YEAR, Integer.parseInt(year));
		}
		if (hours != -1){
			// Calendar.HOUR is used only when an am/pm token was parsed and hours is at most 12, with
			// 12 as 0; otherwise HOUR_OF_DAY.
			boolean isTwintyFourHourClock  = true;
			if ( phase != null){
				isTwintyFourHourClock  = false;
			}
			if (hours >12){
				isTwintyFourHourClock = true;
			}
			if (isTwintyFourHourClock){
				calender.set(Calendar.HOUR_OF_DAY, hours);
			}else {
				calender.set(Calendar.HOUR, hours % 12);
			}
				
		}
		// The data was lowercased, so only "pm" selects PM; any other phase text sets AM.
		if (phase != null ){
			if (phase.equals("pm"))
				calender.set(Calendar.AM_PM, Calendar.PM);
			else
				calender.set(Calendar.AM_PM,Calendar.AM);
		}
		if (zone !=null){
			// TimeZone.getTimeZone returns GMT for IDs it does not recognize.
			calender.setTimeZone(TimeZone.getTimeZone(zone.toUpperCase()));
		}
		if (day!=-1 && date == -1){
			// day is stored 0-based; DAY_OF_WEEK is 1-based. A parsed date of the month decides
			// the day, since the weekday would move it into the current week of the month.
			calender.set(Calendar.DAY_OF_WEEK, day+1);
		}
		Date finalObj = calender.getTime();
		//resetting the default time.
		calender.setTime(currentDate);
		return finalObj;
		
	}
	
	
	/**
	 * Walks parsedData in step with the data: a literal entry skips its length without checking
	 * the characters, and a Field reads a fixed slice or a run from getVariableData. For "dd-mmm"
	 * on "07-jan" it reads "07", skips "-", then reads "jan" as month 0. If the data runs past the
	 * last entry, elementAt throws.
	 */
	private void parseDateFormat(){
		//traverse the format data in format order.  
		int leftIndex =0;
		int traverseCounter = 0;
		while (leftIndex < dateData.length()){
			
			Object obj = parsedData.elementAt(traverseCounter++);
			if (obj instanceof Field){
				
				int fieldType = ((Field)obj).getFieldType();
				int fieldInternalIndex = ((Field)obj).getLocationIndex();
				int fieldLengthType = getFieldLengthType(fieldType);
				int fieldDataType = getFieldDataType (fieldType,fieldInternalIndex);
				String data;
				if (fieldLengthType ==FIXED_TYPE){
					//passing the length = [leftIndex, leftIndex+fromatRecoznizer[type][locaionIndex].length)
					data =	dateData.substring(leftIndex,leftIndex+ formatRecoznizer[fieldType][fieldInternalIndex].length());
				}else {
					data = getVariableData (dateData,leftIndex,fieldDataType);
				}
				setData (fieldType,fieldInternalIndex,data);
				leftIndex+= data.length();
			}else {
				leftIndex+= obj.toString().length();
			}
		}
	
	}
	
	/**
	 * Repeatedly takes the earliest token at or after leftIndex; text before it becomes a literal
	 * cut from originalFormat, and text after the last token becomes one final literal. For
	 * "dd/MM" this yields Field dd, "/", Field mm.
	 */
	private void  parseFormat (){
		parsedData.removeAllElements();
		int leftIndex = 0;
		while (leftIndex < format.length()){
			Field fieldFound = getField(leftIndex);
			if (fieldFound == null){
				parsedData.addElement(originalFormat.substring(leftIndex, format.length()));
				leftIndex = format.length();
			} else {
				if (fieldFound.getLeftIndex()!= leftIndex){
					//this is ordinary string.. for ex words. so add it.
					String delim = originalFormat.substring(leftIndex, fieldFound.getLeftIndex());
					parsedData.addElement(delim);
				}
				parsedData.addElement(fieldFound);
				leftIndex = fieldFound.getLeftIndex()+formatRecoznizer[fieldFound.getFieldType()]
				                                                      [fieldFound.getLocationIndex()].length();
			}
		}
		}
	
	/**
	 * Any spelling other than "mmm", i.e. "month", reads full names; numeric "mm" never reaches
	 * here because setData handles it first.
	 */
	private int getMonthIndex (String data,int internalIndex){
		if (formatRecoznizer[MONTH_INDEX][internalIndex].equals("mmm")){
			return getIndex (MONTH_SHORT_FORMAT,data);
		}else {
			return getIndex (MONTH_FULL_FORMAT,data);
		}
	}
	
	private int getDayIndex(String data,int internalIndex){
		
		if (formatRecoznizer[DAY_INDEX][internalIndex].equals("sday")){
			return getIndex(DAYS_VERY_SHORT_FORM, data);
		}else if (formatRecoznizer[DAY_INDEX][internalIndex].equals("days")){
			return getIndex(DAYS_FULL_FORM, data);
		}else {
			return getIndex(DAYS_SHORT_FORM, data);
		}
	}
	/**
	 * Case-insensitive exact match; -1 when absent.
	 */
	private int getIndex (String [] array,String item){
		for (int i=0;i<array.length;i++){
			if (array[i].toLowerCase().equals(item.toLowerCase())){
				return i;
			}
		}
		return -1;
		
	}
	
	/**
	 * Reads from leftIndex while characters are digits for INTEGER or lowercase letters for
	 * STRING; it returns "" if the first character does not fit, which leaves parseDateFormat at
	 * the same position.
	 */
	private String getVariableData( String str,int leftIndex,int type){
		StringBuffer buffer = new StringBuffer();
		for (int i =leftIndex;i < str.length(); i++){
			char ch = str.charAt(i);
			if ((type ==INTEGER_TYPE && isNumber(ch)) ||
					(type == STRING_TYPE && isAlphabate(ch))){
				buffer.append(ch);
			}else {
				break;
			}
		}
		return buffer.toString();
	}
	private boolean isNumber (char ch){
		if (ch >='0' && ch <='9'){
			return true;
		}
		return false;
	}
	/**
	 * Only lowercase a to z count, which matches the lowercased data.
	 */
	private boolean isAlphabate (char ch){
		if (ch >='a' && ch <='z'){
			return true;
		}
		return false;
	}
	private void reset(){
		parsedData.removeAllElements();
		date =-1;
		hours = -1;
		second = -1;
		month = -1;
		minutes = -1;
		zone =null;
		year =null;
		phase = null;
		day = -1;
		
	}
	
	/**
	 * Tries every spelling of every token and keeps the smallest match position; on a tie the
	 * earlier-tried spelling stays because the check is strictly less, so "mmm" beats "mm" at the
	 * same spot. Returns null when no token occurs at or after leftIndex.
	 */
	private Field getField (int leftIndex){
		int minimumIndex = Integer.MAX_VALUE;
		Field fieldFound =null;
		for (int i=0;i< formatRecoznizer.length;i++){
			
			for (int j=0;j<formatRecoznizer[i].length;j++){
				int index = format.indexOf(formatRecoznizer[i][j], leftIndex);
				if ((index !=-1) && index < minimumIndex){
					fieldFound = new Field (i,index,j);
					minimumIndex = index;
				}
			}
		}
		return fieldFound;
	}

}
