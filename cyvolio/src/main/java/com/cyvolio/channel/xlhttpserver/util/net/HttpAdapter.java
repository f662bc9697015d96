package com.cyvolio.channel.xlhttpserver.util.net;

import java.io.IOException;

/**
 * @description 用户可设置自己的Http请求响应处理类，用于处理接受到的请求信息。
 */
public interface HttpAdapter {

    /**
     * Note: 由于现有的处理逻辑为：请求数据接受完毕以后，才交由此处的接口执行。 <br/>
     * 当post一定大小数据时，数据有可能需要分批传输，如果请求数据没收到的时候就返回数据（滴答档等）或关闭连接， <br/>
     * 将会出现不可预知的错误信息（传入的参数不正确或者服务器长时间得不到参数而关闭连接 但尚未收到POST的数据再关闭 等）。<br/>
     * 对于这种情况需要用户自己注意。
     * 
     * @param request
     * @param responce
     * @throws IOException
     */
    public void service(HttpRequest request, HttpResponse responce) throws IOException;

}
