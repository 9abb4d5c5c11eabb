package com.gardanex.parser.htxt;

import android.content.Context;
import android.util.Log;

import com.gardanex.hbookstore.DataBaseAdapter;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.BookReader;
import com.gardanex.hpad.zlibrary.core.txt.ZLTxtReader;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import java.io.UnsupportedEncodingException;

/**
 * Reads an htxt book through a native parser that feeds text back via characterDataHandler.
 */
public class HtxtParser extends BookReader {
    public static String tempDir = "/mnt/sdcard/hwbooks/temp.tmp";

    static {
        // Loaded when the class initializes, before Parser or GetVersion can be called.
        System.loadLibrary("hw_parser_htxt_virtualDevice");
    }

    protected String strFilePath;
    protected ZLTxtReader txtReader;

    protected HtxtParser() {
        setDeviceId();
    }

    public HtxtParser(BookModel model) {
        super(model);
        setDeviceId();
    }

    public boolean readBook() {
        boolean bResult = false;
        BookModel model = getBookModel();
        if (model != null) {
            String path = model.Book.File.getPhysicalFile().getPath();
            if (path != null) {
                // Callbacks from Parser add paragraphs, so the text model and kind are set first
                // and the section is closed afterwards. Returns true whenever the path is
                // non-null.
                setMainTextModel();
                pushKind((byte) 0);
                Parser(this, path);
                insertEndOfSectionParagraph();
                bResult = true;
            }

        }
        return bResult;
    }

    /**
     * Native method that parses the htxt book.
     *
     * @param parser
     *            A HtxtParser object, the result of parsing will be returned by
     *            this object.
     * @param strFilePath
     *            The book path.
     */
    private native static void Parser(HtxtParser parser, String strFilePath);

    /**
     * Invoked by native code when the parser delivers character data; splits
     * the data into paragraphs at the given indices.
     */
    public void characterDataHandler(char[] ch, int start, int length,
                                     int[] paraIndex) {
        // A lone newline chunk adds no paragraph.
        if (length == 1 && ch[start] == '\n') {

        } else {
            // paraIndex holds break offsets relative to start and must be non-empty. With length
            // 10 and {3,6}: offsets 0-3, then 4-6, then a tail starting at 7 of 3 chars.
            for (int i = 0; i < paraIndex.length; i++) {
                beginParagraph();
                if (i == 0) {
                    addData(ch, start, paraIndex[i] + 1);
                } else {
                    addData(ch, start + paraIndex[i - 1] + 1, paraIndex[i]
                            - paraIndex[i - 1]);
                }
                endParagraph();
            }
            if (paraIndex[paraIndex.length - 1] < length - 1) {
                beginParagraph();
                addData(ch, start + paraIndex[paraIndex.length - 1] + 1, length
                        - paraIndex[paraIndex.length - 1] - 1);
                endParagraph();
            }
        }

    }

    // Parser Version control
    private native static String GetVersion();

    public String GetHtxtParserVersionInner() {
        return GetVersion();
    }

    /**
     * Builds a throwaway instance, which also reads the device id, just to reach GetVersion.
     */
    public static String GetHtxtParserVersion() {
        HtxtParser htxt = new HtxtParser();
        return htxt.GetHtxtParserVersionInner();
    }

    private String deviceId;

    private void setDeviceId() {
        Context c = ZLAndroidApplication.Instance().getApplicationContext();
        DataBaseAdapter db = new DataBaseAdapter(c);
        deviceId = db.getDeviceId();
    }

    public byte[] GetDeviceId() {
        byte[] id = null;
        try {
            id = deviceId.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return id;
    }

    public String getTempDir() {
        Log.d("hwebook", "******************************books==" + tempDir);
        return tempDir;
    }

    /**
     * tempDir is static, so this changes it for every instance.
     */
    public void setTempDir(String tempDir) {
        HtxtParser.tempDir = tempDir;
    }

}
