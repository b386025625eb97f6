package kr.co.lansano.live.tools.publisher;

import java.io.IOException;

/**
 * 공통 디스플레이 퍼블리셔 인터페이스.
 */
public interface Publisher
{  
    /**
     * Produces the output. I/O failures propagate to the caller.
     */
    void publish() throws IOException;
}
