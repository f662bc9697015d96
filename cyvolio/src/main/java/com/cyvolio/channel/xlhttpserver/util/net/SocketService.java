package com.cyvolio.channel.xlhttpserver.util.net;

import java.io.IOException;

/**
 * @description socket服务接口
 */
public interface SocketService {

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
     * 设置socket服务端口
     * 
     * @param port
     */
    public void setPort(int port);

    /**
     * 获取socket服务端口
     */
    public int getPort();

    /**
     * 设置socket处理接口
     * 
     * @param adapter
     */
    public void setAdapter(SocketAdapter adapter);

    /**
     * 获取socket适配接口
     * 
     * @return SocketAdapter
     */
    public SocketAdapter getAdapter();

    /**
     * In SocketServiceImp this blocks the caller in an accept loop until stop runs on another
     * thread. Port 0 throws IOException.
     */
    public void start() throws IOException;

    /**
     * 停止socket服务
     * 
     * @throws IOException
     */
    public void stop() throws IOException;

}
