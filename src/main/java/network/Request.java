/*
 * A blocking call that RequestTask runs on a worker thread.
 */
package network;

/**
 * 一次对授权服务的请求，send() 在工作线程中调用并返回应答正文（JSON）
 */
public interface Request {
    String send() throws Exception;
}
