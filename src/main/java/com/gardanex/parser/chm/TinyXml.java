/*
 * Rewrites an HTML file as XML with JTidy, for the CHM contents file.
 */
package com.gardanex.parser.chm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.tidy.Tidy;

public class TinyXml {
	public static int Convet (String origFileName, String destFileName){
		// create a JTidy instance
		Tidy tidy = new Tidy();

		tidy.setXmlOut(true);
		tidy.setQuoteNbsp(false);
		tidy.setQuoteMarks(false);
		tidy.setQuoteAmpersand(false);
		tidy.setXmlSpace(true);
		tidy.setAsciiChars(true);
		tidy.getConfiguration();

		// Input is decoded as GB2312 and output is written as UTF-8.
		tidy.setInputEncoding("GB2312");

		tidy.setOutputEncoding("UTF-8");

		tidy.getConfiguration();

		// Both streams close on exit. An IOException while opening, parsing or writing returns -1,
		// and success returns 0.
		try (FileInputStream fis = new FileInputStream(new File(origFileName));
			FileOutputStream fos = new FileOutputStream(new File(destFileName))) {

			tidy.parseDOM(fis, fos);

		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} 

		return 0;
	}
}
