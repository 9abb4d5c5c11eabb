/*
 * Builds Strings from char and byte arrays that may be zero-terminated, keeping only what comes
 * before the first '\0', and pads strings with trailing spaces.
 */
package com.gardanex;

public final class StringUtil 
{
	StringUtil(){}

	/**
	 * A null array gives an empty string; {'a','b','\0','c'} gives "ab", and with no '\0' the
	 * whole array is used.
	 */
	public static final String CreateString(char[] chars)
	{
		StringBuffer content = null;
		
		if(chars != null)
		{
			content = new StringBuffer(chars.length);
			int nStrIdx = 0;
			while(true)
			{
				if(nStrIdx >= chars.length || chars[nStrIdx] == '\0')
					break;
				
				content.append(chars[nStrIdx]);
				++nStrIdx;
			}
		}
		else
		{
		    content = new StringBuffer();
		}
		
		return content.toString();
	}
	
	public static final String appendSpaces(String str, int ncount)
	{
		
		StringBuffer localStringBuffer = new StringBuffer(str);
		for(int nIdx = 0; nIdx< ncount;nIdx++)
		{
			localStringBuffer.append(" ");
		}
		return localStringBuffer.toString();
			
	}
	
	public static final String CreateString(byte[] chars)
	{
		String localString = null;
		
		 if(chars != null)
		 {
			 int start = 0;
			 int end = 0;
			 while(true)
			 {
				 if((end >= chars.length) || (chars[end] == '\0'))
					 break;
				 end++;
		     }
			 // The bytes are decoded with the platform default charset.
			 localString = new String(chars,start,end);
		 }
		 else
		 {
			 localString = new String();
		 }
		 
		 return localString;
	}
}
