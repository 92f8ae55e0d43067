/*
 * Reads model.txt from the app assets when an instance is built and joins all its lines with no
 * separator. It splits the text on '@' and stores each entry in one of six static fields, chosen
 * by the entry's first character. Because the fields are static, each construction overwrites the
 * values that all readers share. An entry whose first character is not 1 to 6 is ignored, and a
 * later entry with the same digit replaces an earlier one.
 */
package com.seltarix.icm.icmlib.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoadingModel {
	
	/**
	 * Each slot stays null until model.txt supplies an entry for it.
	 */
	public static String commFir;
	public static String commSec;
	public static String commThr;
	public static String commFor;
	public static String commFiv;
	public static String commSix;
	
	public LoadingModel(Context context) throws Exception
	{
		StringBuffer str = new StringBuffer();
		InputStream in = null;
		BufferedReader bf = null;
		
		try{
			in = context.getAssets().open("model.txt");
			bf = new BufferedReader(new InputStreamReader(in));
			String line;
			while((line = bf.readLine()) != null)
			{
				// Lines are joined with no newline, so one entry can run across several lines of
				// the file.
				str.append(line);
			}
			
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			// The original file errors are replaced by a plain Exception with a fixed message, so
			// callers only see the text.
			throw new Exception("Script definition file not found");
		} catch (IOException e) 
		{
			e.printStackTrace();
			throw new Exception("Script definition file not readable");
		}finally{
			if(in != null){
				in.close();
			}
			if(bf != null){
				bf.close();
			}
		}
		// Entries are separated by '@'; the first character selects the slot, the value starts at index 2
		String[] parts = str.toString().split("@");
		for(int i = 0; i < parts.length; i++)
		{
			// Each part must hold at least one character, or substring throws. An empty part comes
			// from a leading or doubled '@'.
			String tempStr = parts[i].substring(0,1);
			if("1".equals(tempStr)){
				// Character 1 is skipped. For example, "3=abc" is first split to "3" and then
				// stored as commThr = "abc". A part shorter than two characters throws here.
				commFir = parts[i].substring(2,parts[i].length());
			}
			if("2".equals(tempStr)){
				commSec = parts[i].substring(2,parts[i].length());
			}
			if("3".equals(tempStr)){
				commThr = parts[i].substring(2,parts[i].length());
			}
			if("4".equals(tempStr)){
				commFor = parts[i].substring(2,parts[i].length());
			}
			if("5".equals(tempStr)){
				commFiv = parts[i].substring(2,parts[i].length());
			}
			if("6".equals(tempStr)){
				commSix = parts[i].substring(2,parts[i].length());
			}
		}
		
	}

}
