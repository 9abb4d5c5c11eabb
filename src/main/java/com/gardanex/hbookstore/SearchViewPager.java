/*
 * A search tab that, when its button is pressed, reads the typed text and sends a POST for the
 * searchBook type through the inherited download path. The request asks for three pages' worth of
 * results starting from the current page number. It also holds a helper that builds a request
 * document with DOM and serializes it to a string. openContent does nothing, so nothing loads
 * until the button is pressed.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SearchViewPager extends TabViewPager
{

	public SearchViewPager(Context context, ViewGroup parentViewGroup)
	{
		super(context, parentViewGroup);

		Button btn_search = (Button) parentViewGroup
				.findViewById(R.id.btn_search);
		// The field is final so the anonymous listener can read it on each click.
		final EditText editText = (EditText) parentViewGroup
				.findViewById(R.id.edit_serach);
		btn_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The text is read at click time rather than at construction, so each press
				// searches the field's current contents.
				String searchInfo = editText.getText().toString();
				DownloadParam downloadParam = new DownloadParam();
				downloadParam.setXmlType(getXmlType());

				downloadParam.setDownloadUrl(Utils.getSearchBook(null,
						searchInfo, mPageNo, PAGE_SIZE * 3));

				downloadParam.setRequestMethod("POST");
				startXmlDownload(downloadParam, getXmlHandler());
			}
		});

	}

	/**
	 * Builds a request root that holds pageNo, pageSize and a searchInfo element whose children
	 * are searchType and searchContent. If any parser or transformer step fails, it prints the
	 * stack trace and returns the empty string.
	 */
	private String createRequestXml(String str)
	{
		String xml = "";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		DocumentBuilder db = null;
		try
		{
			db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			Element root = doc.createElement("request");
			Element pageNo = doc.createElement("pageNo");
			pageNo.setTextContent(String.valueOf(mPageNo));
			Element pageSize = doc.createElement("pageSize");
			// The page size here is a single PAGE_SIZE, while the click path asks for three times
			// that.
			pageSize.setTextContent(String.valueOf(PAGE_SIZE));

			Element searchInfo = doc.createElement("searchInfo");

			Element searchType = doc.createElement("searchType");
			// The search type is always sent as 1.
			searchType.setTextContent("1");
			Element searchContent = doc.createElement("searchContent");
			searchContent.setTextContent(str);

			// Append order fixes element order in the output: pageNo, pageSize, then searchInfo
			// with type before content.
			doc.appendChild(root);
			root.appendChild(pageNo);
			root.appendChild(pageSize);
			root.appendChild(searchInfo);
			searchInfo.appendChild(searchType);
			searchInfo.appendChild(searchContent);

			StringWriter writer = new StringWriter();
			Result result = new StreamResult(writer);
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transrormer = transformerFactory.newTransformer();

			DOMSource source = new DOMSource(doc);
			transrormer.transform(source, result);
			xml = writer.getBuffer().toString();

		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (TransformerConfigurationException e)
		{
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e)
		{
			e.printStackTrace();
		} catch (TransformerException e)
		{
			e.printStackTrace();
		}

		// The result is still empty when any step above threw.
		return xml;
	}

	@Override
	public XmlType initXmlType()
	{
		return XmlType.searchBook;
	}

	/**
	 * Nothing is fetched when the tab opens; searches start only from the button.
	 */
	@Override
	public void openContent()
	{

	}

}
