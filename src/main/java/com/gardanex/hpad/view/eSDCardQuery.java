/*
 * Names each storage query in Simplified Chinese, Traditional Chinese and English; SDCardState
 * uses the label as the first half of its toast text.
 */
package com.gardanex.hpad.view;

//zh-CN: 简单中文
//zh-TW: 繁体中文
//en-US: 美国英语
public enum eSDCardQuery
{
	Path("获取SD卡路径","獲取SD卡路徑","get external storage path"),
	Check("检查SD卡是否准备好","檢查SD卡是否準備好","check if the external storage was prepared"),	
	Spare("获取SD卡剩余容量","獲取SD卡剩餘容量","get available space of external storage"),
	Total("获取SD卡总容量","獲取SD卡總容量","get total space of external storage"),
	State("获取SD卡状态","獲取SD卡狀態","get state of external storage"),
	DisplaySize("获取SD卡显示容量","獲取SD卡顯示容量","get external storage display size"),
	LowerSpace("SD卡低剩余容量警告","SD卡低剩餘容量警告","external storage low space warning"),
	NotDefined("未定义的操作","未定義的操作","not defined operation");

	private final String mQueryTypeCn; //Simplified Chinese 
	private final String mQueryTypeTw; //Traditional Chinese 
	private final String mQueryTypeEn;

    /**
     * Unlike the eSDCardState texts, these labels are final, so they never change after
     * construction.
     */
    private eSDCardQuery(String cn,String tw,String en) {
        this.mQueryTypeCn = cn;
        this.mQueryTypeTw = tw;
        this.mQueryTypeEn = en;
    }
    
	/**
	 * Takes its index from About.getLocaleLanguage: 0 and 1 pick the Chinese labels, while 2 and
	 * every other value, including negatives, pick English.
	 */
	public String getType(int index) {
		String result = mQueryTypeCn;	
		
		switch (index) {
		case 0: //zh-CN
			result = this.mQueryTypeCn;
			break;		
		case 1://zh-TW
			result = this.mQueryTypeTw;
			break;	
		case 2: //en-US
			result = this.mQueryTypeEn;
			break;	
		default:
			result = this.mQueryTypeEn;
			break;
		}
		return result;
	}	
	    
}
