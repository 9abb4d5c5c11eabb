package com.gardanex.hbookstore;

public enum XmlType 
{
    listCatalog,     		//请求目录信息
    listBookBycId,   		//依目录、或标签列出书籍信息
    listTopic,       		//请求专题列表
    listBookBytId,   		//依照专题ID取出专题内书籍信息
    listRecBook,     		//推荐书籍列表
    listFreeBook,    		//获取免费书籍列表
    listTopBook,     		//排行书籍列表
    searchBook,      		//搜索书籍
    viewBookInfo,    		//根据书籍ID获取详细信息
    userLogin,       		//用户登录
    register,        		//注册新用户
    viewUserInfo,    		//查看用户信息
    userRecharge,    		//用户充值
    sync,            		//书籍同步
    bindInfo,        		//获取当前账号下的绑定设备信息
    unbind,          		//解除绑定
    downloadCheck,   		//检查下载权限
    download,        		//下载免费书籍
    update ,  		 		//请求更新检查
    downloading,     		//免费书籍下载状态上报
    changePwd,        		//修改密码
	autoUpdate,      		//自动更新
	sendBug, 	     		//反馈信息提交
    makeOrder,       		//生成订单
	listOrder, 		 		//订单列表
	viewOrder,       		//订单详情
	payForBalance,   		//余额支付
	downloadOrder, 	 		//下载付费书籍
    addCardOrder     		//充值卡充值
}
