package kr.co.lansano.live.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.PropertyHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 로컬디스크에 파일을 저장하기 위한 Repository 클래스
 * 
 */
public class LocalFileRepository implements FileRepository {
   /**
    * Key naming the configuration that supplies the directories read in the constructor.
    */
   protected final String LOCAL_FILE_CONFIG_FILE_KEY = "live.repository.local.config";

   private String repositoryDir = null;

   private String localDir = null;

   /**
    * 생성자
    * 
    * @param key 디렉토리 정보를 가져오기 위한 key
    */
   public LocalFileRepository(String key) {
      // Missing settings default to an empty string. An empty repositoryDir makes the isDirectory
      // checks fail in every method with error 02419.
      PropertyHelper props = new PropertyHelper(LOCAL_FILE_CONFIG_FILE_KEY);
      repositoryDir = props.getString(key, "dir.repository", "");
      // An empty localDir means local paths are used exactly as given in storeFile(String,
      // String).
      localDir = props.getString(key, "dir.local", "");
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
      File repositoryRootDir = new File(repositoryDir);
      // Checked on every call, so the directory may be created or removed after construction.
      if (!repositoryRootDir.isDirectory()) {
         throw new LiveException("live.error.02419", repositoryRootDir.getAbsolutePath());
      }
      // Files land in rootPath/<current date> relative to the repository root, with separators
      // converted to the platform's.
      String storeDirPath = getPath(rootPath + "/" + DateHelper.getCurrentDateAsString());
      File storeDir = new File(repositoryRootDir, storeDirPath);
      // Rejects a rootPath such as "../x" that resolves outside the repository root.
      if (!isInDirectory(repositoryRootDir, storeDir)) {
         throw new LiveException("live.error.02420", storeDir.getAbsolutePath());
      }
      // mkdirs also returns false when the directory already exists, so fail only if it is still
      // not a directory.
      if (!(storeDir.mkdirs())) {
         if (!storeDir.isDirectory()) {
            throw new LiveException("live.error.02420", storeDir.getAbsolutePath());
         }
      }
      // One timestamp shared by all rows of this call; the padded row index and suffix make each
      // name distinct within the call.
      String baseFileName = DateHelper.getCurrentDateTimeMilliSecondAsString();
      String storedFileName = null;
      FileOutputStream fos = null;
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < fileVO.size(); i++) {
         sb.setLength(0);
         storedFileName = sb.append(baseFileName)
               .append(StringHelper.lPad(Integer.toString(i), 3, '0')).append("_")
               .append(pathSuffix).toString();
         File storeFile = new File(storeDir, storedFileName);
         // pathSuffix may contain separators or "..", so each file is checked to stay inside
         // storeDir.
         if (!isInDirectory(storeDir, storeFile)) {
            throw new LiveException("live.error.02421", storeDir.getAbsolutePath() + File.separator
                  + storedFileName);
         }
         try {
            // An existing file with the same name is truncated and overwritten.
            fos = new FileOutputStream(storeFile);
         } catch (Exception ex) {
            throw new LiveException("live.error.02421", storeDir.getAbsolutePath() + File.separator
                  + storedFileName);
         }

         try {
            // fileDataKey must hold a byte array. Another type or a null fails inside this try and
            // is reported as write error 02422.
            fos.write((byte[]) fileVO.get(i, fileDataKey));
         } catch (Exception ex) {
            throw new LiveException("live.error.02422", storeDir.getAbsolutePath() + File.separator
                  + storedFileName, ex);
         } finally {
            // If close fails after a failed write, the close error replaces the write error.
            try {
               fos.close();
            } catch (Exception ex) {
               throw new LiveException("live.error.02423", storeDir.getAbsolutePath()
                     + File.separator + storedFileName, ex);
            }
         }
         // The saved path is relative to the repository root, the form getFile and deleteFile
         // resolve against it. Rows stored before a later failure stay on disk with their paths
         // set.
         fileVO.set(i, getPathKey, storeDirPath + File.separator + storedFileName);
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
      File repositoryRootDir = new File(this.repositoryDir);
      if (!repositoryRootDir.isDirectory()) {
         throw new LiveException("live.error.02419", repositoryRootDir.getAbsolutePath());
      }
      File localFile = null;
      // Without localDir the path is used as given; with localDir it is resolved under it and must
      // stay inside it.
      if (StringHelper.isNull(this.localDir)) {
         localFile = new File(getPath(localPath));
      } else {
         localFile = new File(getPath(this.localDir + "/" + localPath));
         if (!isInDirectory(new File(getPath(this.localDir)), localFile)) {
            throw new LiveException("live.error.02424", localFile.getAbsolutePath());
         }
      }
      // Directories and missing files are rejected with the same error as a path outside localDir.
      if (!localFile.isFile()) {
         throw new LiveException("live.error.02424", localFile.getAbsolutePath());
      }
      File remoteFile = new File(repositoryRootDir, getPath(remotePath));
      // remotePath is confined to the repository root like every other stored path.
      if (!isInDirectory(repositoryRootDir, remoteFile)) {
         throw new LiveException("live.error.02421", remoteFile.getAbsolutePath());
      }
      // Parent directories are created as needed; ones that already exist are accepted.
      File storeDir = remoteFile.getParentFile();
      if (!storeDir.mkdirs()) {
         if (!storeDir.isDirectory()) {
            throw new LiveException("live.error.02420", storeDir.getAbsolutePath());
         }
      }
      FileChannel srcChannel = null;
      FileChannel dstChannel = null;
      try {
         try {
            srcChannel = new FileInputStream(localFile).getChannel();
         } catch (Exception ex) {
            throw new LiveException("live.error.02424", localFile.getAbsolutePath());
         }

         try {
            dstChannel = new FileOutputStream(remoteFile).getChannel();
         } catch (Exception ex) {
            throw new LiveException("live.error.02421", remoteFile.getAbsolutePath());
         }
         try {
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
         } catch (Exception ex) {
            throw new LiveException("live.error.02422", remoteFile.getAbsolutePath(), ex);
         }
      } finally {
         // filePath records which channel was being closed so the error names the right file. An
         // exception here replaces any earlier one from the try block.
         String filePath = null;
         try {
            if (srcChannel != null) {
               filePath = localFile.getAbsolutePath();
               srcChannel.close();
            }
            if (dstChannel != null) {
               filePath = remoteFile.getAbsolutePath();
               dstChannel.close();
            }
         } catch (IOException ex) {
            throw new LiveException("live.error.02423", filePath, ex);
         }
      }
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
      File repositoryRootDir = new File(repositoryDir);
      if (!repositoryRootDir.isDirectory()) {
         throw new LiveException("live.error.02419", repositoryRootDir.getAbsolutePath());
      }
      File readFile = null;
      FileInputStream fis = null;
      Object fileData = null;
      byte[] data;
      int len;
      for (int i = 0; i < fileVO.size(); i++) {
         // Paths read from the VO are resolved under the repository root and must stay inside it.
         readFile = new File(repositoryRootDir, getPath(fileVO.getString(i, getPathKey)));
         if (!readFile.isFile() || !isInDirectory(repositoryRootDir, readFile)) {
            throw new LiveException("live.error.02424", readFile.getAbsolutePath());
         }
         // A zero-length file stores an empty array without the file being opened.
         data = new byte[(int) readFile.length()];
         if (data.length > 0) {
            try {
               fis = new FileInputStream(readFile);
            } catch (FileNotFoundException ex) {
               throw new LiveException("live.error.02424", readFile.getAbsolutePath());
            }
            try {
               boolean ended = false;
               int count = 0;
               len = data.length;
               int offset = 0;
               // read may return fewer bytes than asked, so loop until the buffer is full. If the
               // stream ends early, the rest of the buffer stays zero.
               do {
                  count = fis.read(data, offset, len);
                  if (count < 0) {
                     break;
                  }
                  offset += count;
                  len -= count;
               } while (len > 0);
            } catch (IOException ex) {
               throw new LiveException("live.error.02425", readFile.getAbsolutePath(), ex);
            } finally {
               try {
                  fis.close();
               } catch (IOException ex) {
                  throw new LiveException("live.error.02423", readFile.getAbsolutePath(), ex);
               }
            }

         }
         fileVO.set(i, fileDataKey, data);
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
      // One path per row, so each index of the result matches the row index.
      String[] filePath = new String[fileVO.size()];
      for (int i = 0; i < filePath.length; i++) {
         filePath[i] = fileVO.getString(i, pathKey);
      }
      return deleteFile(filePath);
   }

   /**
    * 파일 저장소에 위치한 파일들을 삭제한다.
    * 
    * @param filePath 삭제할 파일의 경로를 가지고 있는 배열
    * @return 각각의 배열 인덱스에 해당하는 파일들의 삭제 여부
    * @throws LiveException
    */
   public boolean[] deleteFile(String[] filePath) throws LiveException {
      File repositoryRootDir = new File(repositoryDir);
      if (!repositoryRootDir.isDirectory()) {
         throw new LiveException("live.error.02419", repositoryRootDir.getAbsolutePath());
      }
      boolean[] ret = new boolean[filePath.length];

      File deleteFile = null;
      for (int i = 0; i < filePath.length; i++) {
         deleteFile = new File(repositoryRootDir, getPath(filePath[i]));
         // Missing files, directories and paths outside the root give false for that index instead
         // of an exception.
         if (!deleteFile.isFile() || !isInDirectory(repositoryRootDir, deleteFile)) {
            ret[i] = false;
         } else {
            ret[i] = deleteFile.delete();
         }
      }

      return ret;
   }

   /**
    * 파일이 지정된 디렉토리 하위에 위치하는지 확인한다.
    * 
    * @param baseDir 기준 디렉토리
    * @param file 확인할 파일
    * @return 하위에 위치하면 true
    */
   private boolean isInDirectory(File baseDir, File file) {
      try {
         // Canonical paths resolve ".." and symbolic links before the prefix comparison.
         String basePath = baseDir.getCanonicalPath();
         // The trailing separator keeps a sibling such as /data/repo2 from matching the base
         // /data/repo.
         if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
         }
         return file.getCanonicalPath().startsWith(basePath);
      } catch (IOException ex) {
         // A path that cannot be resolved counts as outside.
         return false;
      }
   }

   /**
    * 경로 구분자를 현재 시스템의 구분자로 변환한다.
    * 
    * @param rawPath 변환할 경로
    * @return 변환된 경로
    */
   protected String getPath(String rawPath) {
      // Only '\\' and '/' are swapped, e.g. on '/' systems "a\\b/c" becomes "a/b/c". On other
      // separators the path is returned unchanged.
      char fsep = File.separatorChar;
      String path = null;
      switch (fsep) {
         case '/':
            path = rawPath.replace('\\', '/');
            break;
         case '\\':
            path = rawPath.replace('/', '\\');
            break;
         default:
            path = rawPath;
      }
      return path;
   }
}
