/*
 * Reads an EPUB through a DRM-aware zip. container.xml gives the OPF path, and the OPF manifest
 * maps item ids to zip paths relative to the OPF's folder. Each spine item is then read as html
 * into one shared text model, followed by an end-of-section paragraph. The paragraph count before
 * each file is kept so that NCX nav points can point to where their file starts.
 */
package com.gardanex.hpad.ireader.formats.html;

import com.gardanex.drmsdk.DRMDecryptor;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;
import com.pritazo.ys.zip.GardanexDRMZipFile;
import com.pritazo.ys.zip.InputStreamHolder;
import com.pritazo.ys.zip.ZipFile;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an EPUB (or HPUB) book: the files of its spine in order, each ending a section, and its
 * NCX as the table of contents.
 */
public class EpubReader extends HtmlReader {
	public EpubReader(BookModel model) {
		super(model);
	}

	@Override
	public boolean readBook() {
		final String path = getBookModel().Book_2.File.getPhysicalFile().getPath();
		// Paired with CloseEpub in the finally block, so it is closed on success and on failure.
		DRMDecryptor.InitEpub(path);
		try {
			// The holder opens a fresh FileInputStream each time the zip asks for one.
			final ZipFile zip = new GardanexDRMZipFile(new InputStreamHolder() {
				public InputStream getInputStream() throws IOException {
					return new FileInputStream(path);
				}
			}, path);
			final Element container = parse(zip, "META-INF/container.xml");
			// Takes the first rootfile in any namespace; if there is none, the resulting exception
			// makes readBook return false.
			final String opfPath = ((Element) container.getElementsByTagNameNS("*", "rootfile").item(0)).getAttribute("full-path");
			// Example: "OEBPS/content.opf" gives base "OEBPS/"; with no slash, lastIndexOf is -1
			// and base is empty.
			final String base = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
			final Element opf = parse(zip, opfPath);
			final HashMap<String, String> files = new HashMap<String, String>();
			final NodeList items = opf.getElementsByTagNameNS("*", "item");
			for (int i = 0; i < items.getLength(); ++i) {
				final Element item = (Element) items.item(i);
				// The href is joined as written, e.g. "OEBPS/" plus "text/ch1.html", with no path
				// normalization.
				files.put(item.getAttribute("id"), base + item.getAttribute("href"));
			}
			// The text model is created only after the OPF parsed, so an earlier failure leaves
			// the book model without one.
			setMainTextModel();
			pushKind((byte) 0);
			final HashMap<String, Integer> starts = new HashMap<String, Integer>();
			final NodeList spine = opf.getElementsByTagNameNS("*", "itemref");
			for (int i = 0; i < spine.getLength(); ++i) {
				final String file = files.get(((Element) spine.item(i)).getAttribute("idref"));
				// Recorded before the file is read, so it is the index of the file's first
				// paragraph. Example: if the first file gives paragraphs 0 to 11 and its end
				// marker is 12, the second file starts at 13.
				starts.put(file, getBookModel().BookTextModel.getParagraphsNumber());
				final InputStream stream = zip.getInputStream(file);
				try {
					readHtml(stream, false);
				} finally {
					stream.close();
				}
				// Each spine file ends its own section, provided some paragraph exists.
				insertEndOfSectionParagraph();
			}
			// The spine's toc attribute names the NCX by manifest id; a missing or unknown id
			// gives null, and the table of contents stays empty.
			final String ncxPath = files.get(((Element) opf.getElementsByTagNameNS("*", "spine").item(0)).getAttribute("toc"));
			if (ncxPath != null) {
				final Element navMap = (Element) parse(zip, ncxPath).getElementsByTagNameNS("*", "navMap").item(0);
				// Nav sources are resolved against the NCX's own folder, as manifest hrefs are
				// against the OPF's.
				addNavPoints(getBookModel().TOCTree, navMap, ncxPath.substring(0, ncxPath.lastIndexOf('/') + 1), starts);
			}
			return true;
		} catch (Exception e) {
			// Any exception, whether XML, IO or a missing element, gives false, and createModel
			// then returns null.
			return false;
		} finally {
			DRMDecryptor.CloseEpub();
		}
	}

	private void addNavPoints(TOCTree parent, Element element, String base, HashMap<String, Integer> starts) {
		// Only direct children are read here; nested navPoints become child entries through the
		// recursive call.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && "navPoint".equals(child.getLocalName())) {
				final Element navPoint = (Element) child;
				final TOCTree entry = new TOCTree(parent);
				// The tag search covers all descendants, so this takes the first text in document
				// order, which is the point's own label when it comes before its children.
				entry.setText(navPoint.getElementsByTagNameNS("*", "text").item(0).getTextContent().trim());
				final String src = ((Element) navPoint.getElementsByTagNameNS("*", "content").item(0)).getAttribute("src");
				// The fragment is dropped, so an entry leads to the start of its file. Example:
				// base "OEBPS/" and src "text/ch1.html#s2" give "OEBPS/text/ch1.html", which must
				// equal a manifest path exactly.
				final Integer start = starts.get(base + src.replaceAll("#.*", ""));
				// An unmatched src still yields an entry with its text, but with no reference.
				if (start != null) {
					entry.setReference(getBookModel().BookTextModel, start);
				}
				addNavPoints(entry, navPoint, base, starts);
			}
		}
	}

	/**
	 * The root of an XML entry; a DTD the entry names is not fetched.
	 */
	private static Element parse(ZipFile zip, String entry) throws Exception {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		final DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// Returning empty input for every external entity means a DOCTYPE's DTD is never
				// loaded, and entities defined only there are unavailable.
				return new InputSource(new StringReader(""));
			}
		});
		final InputStream stream = zip.getInputStream(entry);
		try {
			return builder.parse(stream).getDocumentElement();
		} finally {
			// The entry stream is closed whether or not parsing succeeds.
			stream.close();
		}
	}
}
