package com.cyvolio.channel.xlhttpserver.util.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * One accepted connection. In SocketRequestImp the attachment is always null.
 */
public interface SocketRequest {

    /**
     * @return 携带的附加属性
     */
    public Object getAttachment();

    /**
     * @return 当前传输状态是否已关闭
     */
    public boolean isClosed();

    /**
     * 获得对方的地址
     * 
     * @throws IOException
     */
    public String remoteAddr() throws IOException;

    /**
     * @return 接受到的传送数据的Stream
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException;

}
