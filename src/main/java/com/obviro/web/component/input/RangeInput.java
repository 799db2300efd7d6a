package com.obviro.web.component.input;

import com.obviro.transport.attributes.DataType;
import com.obviro.web.component.ifw.html.HtmlInputText;
import com.google.common.collect.Lists;

import java.util.List;

public class RangeInput extends HtmlInputText{
	// The most values a range such as "1-5" may give; a wider range is refused as a number that does not parse.
	static final int MAX_RANGE_VALUES = 10000;

	DataType type;
	
	private int dashCounter;
	
	public void setDataType(DataType type){
		this.type = type;
	}
	
	public DataType getDataType(){
		return type;
	}
	
	public boolean isValueList(){
		dashCounter = 0;
		String inputValue = getSubmittedValue().toString();
		if(!inputValue.isEmpty()){
			char[] submittedAry = inputValue.toCharArray(); 
			char lastChar = submittedAry[submittedAry.length-1];
			for(char c : submittedAry){
				if(c == '-'){
					dashCounter++;
				}
			}
			if(!Character.isDigit(lastChar)){
				return false;
			}
			
			//if submitted value contains "," return true
			if(inputValue.indexOf(",")> -1){
					return true;
			}
			//if submitted value contains "-" after the first char return true
			if(inputValue.substring(1, inputValue.length()).indexOf("-")>-1 && lastChar!='-'){
				return true;
			}
		}else{
			return false;
		}
		return false;
	}
	

	public <T extends Number> List<T> getRangeValue(){
		List<T> values = Lists.newArrayList();
		String submittedStr = getSubmittedValue().toString();
		if(submittedStr.indexOf(",")>-1){
			String delimiter = "[,]";
			String[] tokens = submittedStr.split(delimiter);
			for(String token : tokens){
				values.add(convertValue(token));
			}
		}else{
			String[] tokens = splitString(submittedStr);
			Long startNum = Long.parseLong(tokens[0]);
			Long endNum = Long.parseLong(tokens[1]);
			if(Math.abs(endNum.doubleValue() - startNum.doubleValue()) >= MAX_RANGE_VALUES){
				throw new NumberFormatException("Range of more than " + MAX_RANGE_VALUES + " values: " + submittedStr);
			}
			
			if(startNum.compareTo(endNum) <= 0){
				for(long i = startNum; i <= endNum; i++){
					values.add(convertValue(String.valueOf(i)));
				}
			}else{
				for(long i = startNum; i >= endNum; i--){
					values.add(convertValue(String.valueOf(i)));
				}				
			}
		}
		return values;
	}
		
	public <T extends Number> T getSingleValue(){
		String submittedValue = String.valueOf(getSubmittedValue());
		if(!submittedValue.isEmpty() && !isValueList()) {
			char[] submittedAry = submittedValue.toCharArray(); 
			char lastChar = submittedAry[submittedAry.length-1];
			boolean con = ((dashCounter == 1) && !Character.isDigit(lastChar))||dashCounter == 3;
			if(con){
				submittedValue = submittedValue.substring(0, submittedValue.length()-((dashCounter == 1 && lastChar == '-') ? 1 : 2));
			}
			if(dashCounter == 2){
				submittedValue = submittedValue.substring(0, submittedValue.length()-1);
			}
			if(dashCounter == 2 && lastChar == '-' && submittedValue.endsWith("-")){
				submittedValue = submittedValue.substring(0, submittedValue.length()-1);
			}
			if(dashCounter == 2 && submittedValue.indexOf(",")>-1){
				submittedValue = submittedValue.substring(0, submittedValue.length()-1);
			}
			if(dashCounter == 2 && lastChar == ','){
				submittedValue = submittedValue.substring(0, submittedValue.length()-1);
			}
			if(dashCounter == 3 && lastChar == ','){
				submittedValue = submittedValue.substring(0, submittedValue.length()-1);
			}		
		}
		return convertValue(submittedValue);
	}
	

	//split the submitted range value by "-" into start and end value
	private String[] splitString(String input){
		char[] charArray = input.toCharArray();
		String[] tokens = new String[2];
		//if the first char is number
		if(Character.isDigit(charArray[0])){
			//check the char in the input.indexOf("-")+1
			if(Character.isDigit(charArray[input.indexOf("-")+1])){
				tokens = getTokens("[-]",input);
			}
			//if the char at input.indexOf("-")+1 is not number
			if(!Character.isDigit(charArray[input.indexOf("-")+1])){
				tokens[0] = input.substring(0, input.indexOf("-"));
				tokens[1] = input.substring(input.indexOf("-")+1, input.length());
			}
		}else{//begins with a "-" eg.-2-5
				//the difference with above if first char is digit eg.2-5
			String tmpSubStr = input.substring(input.indexOf("-")+1);
			char[] tmpCharArray = tmpSubStr.toCharArray();
			try{
				//check the char in the tmpSubStr.indexOf("-")+1
				if(Character.isDigit(tmpCharArray[tmpSubStr.indexOf("-")+1])){
					String[] tmpTokens = new String[2];
					tmpTokens = getTokens("[-]",tmpSubStr);
					tokens[0] = "-" + tmpTokens[0];
					tokens[1] = tmpTokens[1];
				}
				//if the char at tmpSubStr.indexOf("-")+1 is not number
				if(!Character.isDigit(tmpCharArray[tmpSubStr.indexOf("-")+1])){
					String[] tmpTokens = new String[2];
					tmpTokens[0] = tmpSubStr.substring(0, tmpSubStr.indexOf("-"));
					tmpTokens[1] = tmpSubStr.substring(tmpSubStr.indexOf("-")+1, tmpSubStr.length());
					tokens[0] = "-" + tmpTokens[0];
					tokens[1] = tmpTokens[1];
				}
			}catch (ArrayIndexOutOfBoundsException aio){
				System.err.println(aio);
			}
		}
		return tokens;
	}
	
	//get tokens (StartNum, EndNum) by delimiter
	private String[] getTokens(String delimiter, String input){
		String[] tokens = new String[2];
		tokens = input.split(delimiter);
		return tokens;
	}
	private <T extends Number> T convertValue(String value){
		switch(type){
		case INT: return (T) Integer.valueOf(value);
		case LONG : 
		default : return (T) Long.valueOf(value);
		}
	}
}
