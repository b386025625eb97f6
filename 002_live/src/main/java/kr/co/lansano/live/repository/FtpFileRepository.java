package kr.co.lansano.live.repository;

import java.io.ByteArrayInputStream;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.FtpUtil;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 파일저장을 위한 FTP 클래스
 * 
 */
public class FtpFileRepository implements FileRepository {

   private String ftpKey = null;

   /**
    * 기본 생성자
    * 
    * @param key ftp key
    */
   public FtpFileRepository(String key) {
      ftpKey = key;
   }

   /**
    * 파일 데이터를 전달받아 파일 저장소에 저장한다.
    * 
    * @param fileVO 저장할 파일을 포함하고 있는 ValueObject 객체
    * @param fileDataKey 저장할 파일 데이터를 담고 있는 키 값
    * @param rootPath 파일을 저장할 루트경로
    * @param getPathKey 저장된 파일의 경로식을 저장할 변수명
    * @param pathSuffix rootPath 하위에 저장될 파일 이름 접미사
    * @exception LiveException 파일로 데이터를 쓰는 과정에서 에러 발생시
    */
   public void storeFile(ValueObject fileVO, String fileDataKey, String rootPath, String getPathKey,
         String pathSuffix) throws LiveException {
      // A new FtpUtil is created from ftpKey on every call; no connection is kept between calls.
      FtpUtil ftp = new FtpUtil(ftpKey);
      // Files go under a per-day folder below rootPath; the trailing slash lets file names be
      // appended directly.
      rootPath += "/" + DateHelper.getCurrentDateAsString() + "/";
      ByteArrayInputStream bis = null;
      // One timestamp is shared by all rows of this call. The padded row index and pathSuffix keep
      // names distinct within the call.
      String baseFileName = DateHelper.getCurrentDateTimeMilliSecondAsString();
      String storedFilePath = null;
      String path = null;

      for (int i = 0; i < fileVO.size(); i++) {
         // fileDataKey must hold a byte array in every row; any other type fails the cast.
         bis = new ByteArrayInputStream((byte[]) fileVO.get(i, fileDataKey));
         storedFilePath = rootPath + baseFileName
               + StringHelper.lPad(Integer.toString(i), 3, '0') + "_" + pathSuffix;
         path = ftp.sendFile(bis, storedFilePath, 2);
         // The path returned by sendFile is written back into each row under getPathKey, replacing
         // what was there. Rows sent before a failure keep their new paths.
         fileVO.set(i, getPathKey, path);
      }
   }

   /**
    * 로컬 디스크에 저장된 파일을 파일 저장소에 저장한다.
    * 
    * @param localPath 로컬디스크에 있는 파일 Path
    * @param remotePath 저장소에 저장될 파일 Path
    * @exception LiveException 파일로 데이터를 쓰는 과정에서 에러 발생시
    */
   public void storeFile(String localPath, String remotePath) throws LiveException {
      FtpUtil ftp = new FtpUtil(ftpKey);
      ftp.sendFile(localPath, remotePath, 2);
   }

   /**
    * 파일 저장소에 위치한 파일의 데이터를 ValueObject에 전달된 키에 저장한다.
    * 
    * @param fileVO 읽은 데이터를 저장할 ValueObject 객체
    * @param fileDataKey 저장할 파일 데이터를 담을 키 값
    * @param getPathKey 읽어들일 파일의 경로가 담겨있는 변수명
    * @exception LiveException 파일을 읽는 과정에서 에러 발생시
    */
   public void getFile(ValueObject fileVO, String fileDataKey, String getPathKey)
         throws LiveException {
      FtpUtil ftp = new FtpUtil(ftpKey);

      byte[] fileData = null;
      for (int i = 0; i < fileVO.size(); i++) {
         fileData = ftp.getFileAsByte(fileVO.getString(i, getPathKey), 2);
         fileVO.set(i, fileDataKey, fileData);
      }
   }

   /**
    * 파일 저장소에 위치한 파일들을 삭제한다.
    * 
    * @param fileVO 삭제할 파일 정보를 담고 있는 ValueObject 객체
    * @param pathKey 삭제할 파일의 경로를 담고 있는 키 값
    * @return 각각의 배열 인덱스에 해당하는 파일들의 삭제 여부
    * @throws LiveException
    */
   public boolean[] deleteFile(ValueObject fileVO, String pathKey) throws LiveException {
      FtpUtil ftp = new FtpUtil(ftpKey);
      return ftp.deleteMultipleFiles(fileVO, pathKey);
   }

   /**
    * 파일 저장소에 위치한 파일들을 삭제한다.
    * 
    * @param filePath 삭제할 파일의 경로를 가지고 있는 배열
    * @return 각각의 배열 인덱스에 해당하는 파일들의 삭제 여부
    * @throws LiveException
    */
   public boolean[] deleteFile(String[] filePath) throws LiveException {
      FtpUtil ftp = new FtpUtil(ftpKey);
      return ftp.deleteMultipleFiles(filePath);
   }

}
