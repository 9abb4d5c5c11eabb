/*
 * Builds a tab-separated word index and a data file of definitions, then looks words up. An exact
 * word gives its definition, and a lookup also fills a list of ten nearby index words read back by
 * position. A missing data file gives an error string and leaves the list empty.
 */
package com.gardanex.parser.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DictParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void looksUpWordsAndCandidates() throws Exception {
		String[] words = { "apple", "apply", "book", "booking", "books", "bookstore", "cat", "door", "egg",
				"fish", "goat", "hat", "ice", "jam" };
		StringBuilder idx = new StringBuilder();
		java.io.ByteArrayOutputStream dat = new java.io.ByteArrayOutputStream();
		for (String w : words) {
			byte[] def = ("释义 " + w).getBytes("UTF-8");
			// Each index line is word, byte offset in the data file and byte length, and
			// dat.size() before the write is the offset where this definition starts.
			idx.append(w).append('\t').append(dat.size()).append('\t').append(def.length).append('\n');
			dat.write(def);
		}
		File idxFile = write("d.idx", idx.toString().getBytes("UTF-8"));
		File datFile = write("d.dat", dat.toByteArray());

		// An exact word gives back its own definition bytes as text.
		assertEquals("释义 books", DictParser.DictManager(idxFile.getPath(), datFile.getPath(), "books", 0));
		// "boo" is not a word, so nothing is defined, but the candidates start at book: book,
		// booking, books, bookstore, then cat to hat, which is ten in all.
		assertNull(DictParser.DictManager(idxFile.getPath(), datFile.getPath(), "boo", 1));
		assertEquals("book", DictParser.GetWordbyCandidateIndex(0));
		assertEquals("bookstore", DictParser.GetWordbyCandidateIndex(3));
		assertEquals("hat", DictParser.GetWordbyCandidateIndex(9));
		// Index 10 is past the ten candidates and gives an empty string.
		assertEquals("", DictParser.GetWordbyCandidateIndex(10));
		// near the end the ten nearest words are the last ten
		assertNull(DictParser.DictManager(idxFile.getPath(), datFile.getPath(), "zoo", 0));
		// "zoo" sorts after every word, so the ten taken are words 4 to 13 of the 14, books
		// through jam.
		assertEquals("books", DictParser.GetWordbyCandidateIndex(0));
		assertEquals("jam", DictParser.GetWordbyCandidateIndex(9));

		// With no data file the lookup returns this error string and the candidate list is
		// emptied.
		assertEquals("blocks==NULL", DictParser.DictManager(idxFile.getPath(), "/no/such.dat", "books", 0));
		assertEquals("", DictParser.GetWordbyCandidateIndex(0));
	}

	/**
	 * Writes the bytes into a new file in the temporary folder and returns it, so the lookups get
	 * real paths.
	 */
	private File write(String name, byte[] bytes) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

}
