package com.cyvolio.channel.xlhttpserver.util.net;

import java.io.IOException;

/**
 * @description http服务接口
 */
public interface HttpService {

    /**
     * 设置工作线程数
     * 
     * @param threadCount
     */
    public void setThreadCount(int threadCount);

    /**
     * 获取工作线程数
     */
    public int getThreadCount();

    /**
     * 设置HTTP服务器端口
     * 
     * @param port
     */
    public void setPort(int port);

    /**
     * 获取http服务端口
     */
    public int getPort();

    /**
     * 设置http处理接口
     * 
     * @param adapter
     */
    public void setAdapter(HttpAdapter adapter);

    /**
     * In HttpServiceImp, a null adapter or port 0 is only logged, and start returns without
     * creating a server.
     */
    public void start() throws IOException;

    /**
     * 停止http服务
     * 
     * @throws IOException
     */
    public void stop() throws IOException;

}
