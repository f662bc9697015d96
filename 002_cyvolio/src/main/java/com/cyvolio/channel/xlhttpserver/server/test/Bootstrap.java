package com.cyvolio.channel.xlhttpserver.server.test;

import com.cyvolio.channel.xlhttpserver.server.http.util.HttpServerParamsUtil;
import com.cyvolio.channel.xlhttpserver.util.net.HttpService;
import com.cyvolio.channel.xlhttpserver.util.net.imp.HttpServiceImp;

import org.apache.log4j.Logger;

public abstract class Bootstrap {

    private static Logger logger = Logger.getLogger(Bootstrap.class);

    private static final byte[] shutdownopt = new byte[] { (byte) 0xFF };

    private Bootstrap() {}

    public static void main(String[] args) throws Throwable {
        logger.info("main method start......");
        // A first argument containing "stop" or "shutdown", in any case, takes the stop path. No
        // argument, or any other argument, starts the server.
        if (args != null && args.length > 0
                && (args[0].toLowerCase().indexOf("stop") >= 0 || args[0].toLowerCase().indexOf("shutdown") >= 0)) {
            stop();
        } else {
            start();
        }
    }

    private static void stop() throws Throwable {

    }

    private static void start() throws Throwable {
        logger.info(">>>>>>>>>>>>>>>>>>>>服务器开始启动<<<<<<<<<<<<<<<<<<<<");
        // Startup failures are printed and logged but not rethrown, so the completion message
        // below is logged even when startup failed.
        try {
            HttpService server = new HttpServiceImp();
            server.setPort(Integer.valueOf(HttpServerParamsUtil.port));// 设置端口号
            PageViewAdapter adapter = PageViewAdapter.getInstance();
            server.setAdapter(adapter);// 设置适配器
            server.start();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        logger.info(">>>>>>>>>>>>>>>>>>>>服务器启动完毕<<<<<<<<<<<<<<<<<<<<");
    }

}
