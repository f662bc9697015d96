package com.cyvolio.channel.xlhttpserver.util.net;

import java.io.IOException;

/**
 * Raw-socket counterpart of HttpAdapter. SocketServiceImp calls service once per accepted
 * connection on its own thread.
 */
public interface SocketAdapter {

    /**
     * Note: 由于现有的处理逻辑为：请求数据接受完毕以后，才交由此处的接口执行 调用。当post一定大小数据时，数据有可能需要分批传输，如果请求数据没收到的时候
     * 就返回数据（滴答档等），将会出现不可预知的错误信息（传入 的参数不正确或者服务器不知跳过接受请求等）。对于这种情况需要用户自己注意。
     * 
     * @param request
     * @param responce
     * @throws IOException
     */
    public void service(SocketRequest request, SocketResponse responce) throws IOException;

    /**
     * 服务关闭后，处理后续的过程。例如：阻塞到服务信号唤醒; 持久连接时的服务结束，
     */
    public void close();

}
