package kr.co.lansano.live.batch;

import java.io.OutputStream;
import java.io.Writer;

import kr.co.lansano.live.context.ServiceContext;
import kr.co.lansano.live.exception.LiveException;

/**
 * 배치 수행 로거 인터페이스
 * 
 * 
 */
public interface BatchLogger {

    /**
     * 서비스 컨텍스트 설정
     * 
     * @param ctx 서비스컨텍스트
     */
    public void setContext(ServiceContext ctx);
    
    /**
     * 서비스 컨텍스트 리턴
     * 
     * @return 서비스 컨텍스트
     */
    public ServiceContext getContext();
    
    /** 
     * 수행시작 로그
     * 
     * @param target 실행 배치명 
     * @param args 실행 파라미터 배열
     * @throws LiveException 로그입력시 오류
     */
    public void logStart(String target,String[] args) throws LiveException;

    /** 
     * staus상태에 따른 배치 종료 로깅<br>
     * 
     * true인 경우 logStatus()를 호출하여 로그에 문제
     * 
     * @param status 종료 상태 
     * @param message 종료 로그 추가 메시지 
     * @throws LiveException 로그입력시 오류
     */
    public void logEnd(boolean status, String message) throws LiveException;

    /** 
     * status 상태에 따른 종료 로깅<br>
     * 
     * true인 경우 logStatus()를 호출하여 로그에 문제
     * 
     * @param status 종료 상태
     * @throws LiveException 로그입력시 오류
     */
    public void logEnd(boolean status) throws LiveException;
    
    /** 
     * 메시지 로그
     * @param message 출력 메시지
     * @throws LiveException 로그입력시 오류
     */
    public void logMessage(String message) throws LiveException;

    /**
     * 상태 항목 설정
     * 
     * @param key 상태항목명
     * @param value 상태항목 값
     */
    public void setStatus(String key,Object value);
    
    /**
     * 상태 항목 리턴
     * 
     * @param key 상태항목명
     * @return 상태항목 값
     */
    public Object getStatus(String key);
    
    /**
     * 상태 항목 리턴
     * 
     * @param key 상태항목명
     * @param defaultValue 상태항목 미존재시 디폴트값
     * @return 상태항목 값
     */
    public Object getStatus(String key,Object defaultValue);
    
    /**
     * 상태항목 로깅
     * 
     * @throws LiveException 로그입력시 오류
     */
    public void logStatus() throws LiveException;
    
    /**
     * 배치 수행시 외부 파일 생성용 Writer를 리턴
     * 
     * @param fileName 생성될 외부 파일명
     * @return 외부 파일 출력용 Writer (이미 사용되고 있으면 기존 객체 리턴)
     * @throws LiveException 입출력 에러 발생시
     */
    public Writer getOutFileWriter(String fileName) throws LiveException;
    
    /**
     * 배치 수행시 외부 파일 생성용 OutputStream을 리턴
     * 
     * @param fileName 생성될 외부 파일명
     * @return 외부 파일 출력용 OutputStream (이미 사용되고 있으면 기존 객체 리턴)
     * @throws LiveException 입출력 에러 발생시
     */
    public OutputStream getOutFileStream(String fileName) throws LiveException;
    
    /**
     * 지정 파일명에 대한 Writer를 close한다.
     * 
     * @param fileName 외부 파일명
     * @param isDelete 파일 삭제여부
     */
    public void closeOutFileWriter(String fileName, boolean isDelete);
    
    /**
     * 지정 파일명에 대한 OutputStream을 close한다.
     * 
     * @param fileName 외부 파일명
     * @param isDelete 파일 삭제여부
     */
    public void closeOutFileStream(String fileName, boolean isDelete);
    
    /**
     * 사용중이던 모든 파일 출력스트림 및 Writer를 동시에 닫는다.
     */
    public void closeOutFiles();

}
