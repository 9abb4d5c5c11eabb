package com.gardanex.parser.pdf;

/**定义 PDF 库错误码
 */
public class PdfErrorCode {
    /// 成功
    public static final int ERR_SUCCESS = 0;
    /// 未知错误
    public static final int ERR_UNKNOWN = -1;
    /// 不合法的参数
    public static final int ERR_INVALID_PARAM = 1;
    /// 加密的文件
    public static final int ERR_ENCRYPTED = 2;
    /// 渲染失败
    public static final int ERR_RENDER_FAILED = 5;
    /// 渲染取消
    public static final int ERR_RENDER_CANCELED = 6;

}
