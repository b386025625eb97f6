package kr.co.lansano.live.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps Apache Commons Net FTPClient for one configured service. Each public call opens its own
 * connection, changes to remoteDir, runs one operation and disconnects. Remote paths are relative
 * to remoteDir, and local paths are relative to localDir.
 */
public class FtpUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(FtpUtil.class);
	
	public static final int ASCII_MODE  = FTP.ASCII_FILE_TYPE;
	public static final int BINARY_MODE = FTP.BINARY_FILE_TYPE;
	
	public static final String FTP_CHARACTER_ENCODING = "euc-kr";
	
	protected final String FTP_CONFIG_FILE_KEY = "live.ftp.config";
	
	protected static final String FTPCLIENT_FILE_SEPARATOR  = System.getProperty("file.separator");	
	
	// ftp info
	private String     ftpIp     = null;
	private String     ftpId     = null;
	private int        ftpPort   = 21;
	private String     ftpPwd    = null;
	private String     localDir  = null;
	private String     remoteDir = null;
	
	private String     serviceHost     = null;
	
	private String     localSeparator  = System.getProperty("file.separator");
	private String     remoteSeparator = null;
	
	private int    ftpMode = FTP.ASCII_FILE_TYPE;  // default mode
	
	/**
	 * Constructor of FtpUtil
	 * @param serviceName ftp 서비스 이름
	 * 1. FtpUtil()
	 */
	public FtpUtil(String serviceName) {
		PropertyHelper props = new PropertyHelper(FTP_CONFIG_FILE_KEY);
		
		ftpIp     = props.getString(serviceName, "service.ip",   "");
		ftpId     = props.getString(serviceName, "user.id",      "");
		ftpPwd    = props.getString(serviceName, "user.pwd",     "");
		
		String port   = props.getString(serviceName, "service.port", "21");
		// A non-numeric service.port falls back to 21 instead of failing construction.
		try {
			ftpPort = Integer.parseInt(port);
		}
		catch(Exception ex) {
			ftpPort = 21;
		}
		
		localDir  = props.getString(serviceName, "dir.local",    "");
		remoteDir = props.getString(serviceName, "dir.remote",   "");
		
		String mode = props.getString(serviceName, "service.mode",  "asc");
		// Only the exact value "asc" selects ASCII. Any other value, including a different case,
		// selects binary.
		if ("asc".equals(mode)) {
			ftpMode = FTP.ASCII_FILE_TYPE;
		}
		else {
			ftpMode = FTP.BINARY_FILE_TYPE;
		}
		
		serviceHost = props.getString(serviceName, "service.host", "");
		// Only the exact value "unix" gives "/". Every other value, including an empty one, gives
		// "\\" as the remote separator.
		if ("unix".equals(serviceHost)) {
			remoteSeparator = "/";
		}
		else {
			remoteSeparator = "\\";
		}
	}

	/**
	 * 파일전체경로에서 경로와 파일명을 추출
	 * @param path
	 * @param fileSep
	 * @return
	 * 3. String[] : [0] => path, [1] => filename
	 */
	private String[] splitPathAndName(String path, String fileSep) {
		// Splits at the last separator. For example, "a/b/c.txt" with "/" gives ["a/b", "c.txt"].
		// With no separator the result is ["", path]. A null or blank path gives ["", ""].
		String[] split = new String[2];
		
		if(StringHelper.isNull(path)) {
			split[0] = "";
			split[1] = "";
		} else {
			int lastIndex = path.lastIndexOf(fileSep);
			if (lastIndex >= 0) {
				split[0] = path.substring(0, lastIndex);
				split[1] = path.substring(lastIndex + 1);
			}
			else {
				split[0] = "";
				split[1] = path;
			}
		}
		return split;
	}
	
	/**
	 * file path 중 directory 구분자를 바꿔준다.
	 * @param filePath
	 * @param fromSep
	 * @param toSep
	 * @return
	 * 6. String
	 */
	private String changeFileSeparator(String filePath, String fromSep, String toSep) {
		if(filePath == null) return "";
		
		filePath = filePath.trim();	// remove space
		
		// The path is trimmed even when the separators match, so callers always get a trimmed
		// path.
		if(fromSep.equals(toSep)) return filePath;
		
		List<String> splitPath = StringHelper.split(filePath, fromSep);
		StringBuffer sb = new StringBuffer();
		
		// Pieces are joined with toSep only between them, so no separator is added at the end.
		for(int i=0; i<splitPath.size(); i++) {
			sb.append((String)splitPath.get(i));
			if(i < splitPath.size()-1) sb.append(toSep);
		}	
		return sb.toString();
	}
	
	
	/**
	 * ftp 로 로컬로 file download.
	 * @param remoteFileName
	 * @return
	 * @throws LiveException
	 * 8. String
	 */
	public String getFile(String remoteFileName) throws LiveException {
		
		return getFile(remoteFileName, null, ftpMode);
	}
	
	/**
	 * ftp 로 로컬로 file download.
	 * @param remoteFileName
	 * @param mode
	 * @return local file path
	 * @throws LiveException
	 * 9. String
	 */
	public String getFile(String remoteFileName, int mode) throws LiveException {
		
		return getFile(remoteFileName, null, mode);
	}
	
	
	/**
	 * ftp 로 로컬로 file download.
	 * @param remoteFileName
	 * @param localFileName
	 * @param mode
	 * @return local file path
	 * @throws LiveException
	 * 1. String
	 */
	public String getFile(String remoteFileName, String localFileName, int mode) throws LiveException {
		
		if(logger.isInfoEnabled()) logger.info("getFile() starts..");
		
		boolean  isSuccess = true;
		
		String localFormatedPath = "";
		String localPath         = null;
		
		String remoteFormatedPath = "";
		
		if(StringHelper.isNull(remoteFileName)) throw new LiveException("live.error.02415");
		
		// format file path
		remoteFormatedPath = changeFileSeparator(remoteFileName, localSeparator, remoteSeparator);
		
		// Without a local name, the file keeps the same relative path under localDir that it has
		// under remoteDir.
		if(StringHelper.isNull(localFileName)) {
			// localFileName 이 없으면 원격 파일 경로를 로컬 경로로 사용
			localFormatedPath = changeFileSeparator(remoteFileName, remoteSeparator, localSeparator);
		} else {
			// 지정된 로컬 파일 경로 사용
			localFormatedPath = changeFileSeparator(localFileName, remoteSeparator, localSeparator);
		}
		String[] pathAndName = splitPathAndName(localFormatedPath, localSeparator);
		localPath     = pathAndName[0];
		
		if(logger.isInfoEnabled()) {
			logger.info(new StringBuilder("FTP getFile() : local path=").append(localFormatedPath).toString());
			logger.info(new StringBuilder("FTP getFile() : remote path=").append(remoteFormatedPath).toString());
		}
		
		FTPClient ftpClient = new FTPClient();;
		FileOutputStream out = null;
		String localFullPath = null;
		try {
			// make local path
			File localSaveDir = new File(new StringBuffer(localDir).append(localSeparator).append(localPath).toString());
			// Missing parent directories under localDir are created before the output file is
			// opened, because FileOutputStream does not create directories.
			if(!localSaveDir.exists()) localSaveDir.mkdirs();
			
			localFullPath = new StringBuffer(localDir).append(localSeparator).append(localFormatedPath).toString();
			out = new FileOutputStream(localFullPath);
			
			connect(ftpClient, mode);
			
			// remoteDir 로 이동할 수 없으면, 예외 처리한다.
			if (!ftpClient.changeWorkingDirectory(remoteDir)) {
				throw new LiveException("live.error.02414", remoteDir);
			}
			if(logger.isInfoEnabled()) logger.info(new StringBuilder("Change Directory OK..").append(ftpClient.printWorkingDirectory()).toString());
				
			// Resolved against remoteDir, since the working directory was changed just above.
			isSuccess = ftpClient.retrieveFile(remoteFormatedPath , out);
			
			if (!isSuccess) throw new LiveException("live.error.02409");
			
			if(logger.isInfoEnabled()) logger.info(new StringBuilder("File receive OK..").append(localFullPath).toString());
		}
		catch(LiveException ex) {
			throw ex;
		}
		catch(Exception ex) {
			if(logger.isErrorEnabled()) logger.error("Unexpected Exception in FtpUtil.getFile()..", ex);
			throw new LiveException("live.error.02409", ex);
		}
		finally {
			// The connection is closed before the local stream in every path. A failure to close
			// is only logged, so it cannot replace an exception already thrown.
			disconnect(ftpClient);		
			try{
				if (out != null) out.close();
			}
			catch (IOException ex) {
				if(logger.isErrorEnabled()) logger.error("Exception while closing file stream..", ex);
			}
		}
		
		if(logger.isInfoEnabled()) logger.info("getFile() ends..");
		
		// Returns the path relative to localDir, not localFullPath.
		return localFormatedPath;
	}
	
	/**
	 * ftp 로 로컬로 file download를 byte[]로 반환 합니다.
	 * @param remoteFileName
	 * @param mode
	 * @return byte[] 가져온 데이터 byte[]
	 * @throws LiveException
	 * 1. byte[]
	 */
	public byte[] getFileAsByte(String remoteFileName, int mode) throws LiveException {
		
		if(logger.isInfoEnabled()) logger.info("getFileAsByte() starts..");
		
		boolean  isSuccess = true;
		
		String  remoteFormatedPath = "";
		
		if(StringHelper.isNull(remoteFileName)) throw new LiveException("live.error.02415");
		
		// format file path
		remoteFormatedPath = changeFileSeparator(remoteFileName, localSeparator, remoteSeparator);
		
		if(logger.isInfoEnabled()) logger.info(new StringBuilder("FTP getFile() : remote path=").append(remoteFormatedPath).toString());
		
		FTPClient ftpClient = new FTPClient();;
		ByteArrayOutputStream out = null;
		byte[] outByte = null;
		
		try {
			out = new ByteArrayOutputStream();
			
			connect(ftpClient, mode);
			
			// remoteDir 로 이동할 수 없으면, 예외 처리한다.
			if (!ftpClient.changeWorkingDirectory(remoteDir)) {
				throw new LiveException("live.error.02414", remoteDir);
			}
			if (logger.isInfoEnabled()) logger.info(new StringBuilder("Change Directory OK..").append(ftpClient.printWorkingDirectory()).toString());
				
			isSuccess = ftpClient.retrieveFile(remoteFormatedPath , out);
			
			if (!isSuccess) throw new LiveException("live.error.02409");
			
			// The bytes are taken only after retrieveFile reports success, so a failed transfer
			// never returns a partial array.
			outByte = out.toByteArray();
			
			if(logger.isInfoEnabled()) logger.info("File receive OK..");
		}
		catch(LiveException ex) {
			throw ex;
		}
		catch(Exception ex) {
			if(logger.isErrorEnabled()) logger.error("Unexpected Exception in FtpUtil.getFile()..", ex);
			throw new LiveException("live.error.02409", ex);
		}
		finally {
			disconnect(ftpClient);		
			try{
				if (out != null) out.close();
			}
			catch (IOException ex) {
				if(logger.isErrorEnabled()) logger.error("Exception while closing file stream..", ex);
			}
		}
		
		if(logger.isInfoEnabled()) logger.info("getFileAsByte() ends..");
		
		return outByte;
	}
	
	/**
	 * 디렉터리구조를 생성하고, ftp 로 로컬의 파일을 upload한다. (디렉터리구조를 갖는 배치구현용)
	 * @param localFileName
	 * @return
	 * @throws LiveException
	 * 8. String
	 */
	public String sendFile(String localFileName) throws LiveException {
		
		return sendFile(localFileName, null, ftpMode);
	}
	
	/**
	 * 디렉터리구조를 생성하고, ftp 로 로컬의 파일을 upload한다. (디렉터리구조를 갖는 배치구현용)
	 * @param localFileName
	 * @param mode
	 * @return
	 * @throws LiveException
	 * 9. String
	 */
	public String sendFile(String localFileName, int mode) throws LiveException {

		return sendFile(localFileName, null, mode);
	}
	
	
	/**
	 * 디렉터리구조를 생성하고, ftp 로 로컬의 파일을 upload한다. (디렉터리구조를 갖는 배치구현용)
	 * @param localFileName 업로드할 로컬파일명(디렉토리 포함), 디렉토리는 로컬저장경로를 base로 존재해야함.
	 * @param remoteFileName 원격 파일경로(현재 로그인 폴더 기준)
	 * @param mode 파일 전송타입 (Binary, ASCII)
	 * @return 성공시 원격경로 및 파일명
	 * @throws LiveException
	 * 1. String
	 */
	public String sendFile(String localFileName, String remoteFileName, int mode) throws LiveException {
		
		if(logger.isInfoEnabled()) logger.info("sendFile() starts..");
		
		boolean  isSuccess = true;
		String localFullPath = null;
		String remotePath = null;
		String remoteName = null;
		
		FileInputStream in = null;
		
		if(StringHelper.isNull(localFileName)) throw new LiveException("live.error.02415");
		
		// format file path
		String localFormatedPath = changeFileSeparator(localFileName, remoteSeparator, localSeparator);
		String remoteFormatedPath = null;

		// Without a remote name, the file is uploaded under the same relative path it has locally.
		// Missing remote directories are created along the way.
		if(StringHelper.isNull(remoteFileName)) {
			remoteFormatedPath = changeFileSeparator(localFileName, localSeparator, remoteSeparator);
		} else {
			// 원격지 파일경로, 파일명을 선언한 경우, 업로드 경로 및 파일명 치환 처리
			remoteFormatedPath = changeFileSeparator(remoteFileName, localSeparator, remoteSeparator);
		}
		
		String[] pathAndName = splitPathAndName(remoteFormatedPath, remoteSeparator);
		remotePath = pathAndName[0];
		remoteName = pathAndName[1];
		
		if(logger.isInfoEnabled()) {
			logger.info(new StringBuilder("FTP sendFile() : local path=").append(localFormatedPath).toString());
			logger.info(new StringBuilder("FTP sendFile() : remote path=").append(remoteFormatedPath).toString());
		}
		
		FTPClient ftpClient = new FTPClient();;
		
		try {
			// localDir 이 없으면 입력받은 경로를 그대로 로컬 전체 경로로 사용
			if (StringHelper.isNull(localDir)) {
				localFullPath = new StringBuffer().append(localFormatedPath).toString();
			} else {
				localFullPath = new StringBuffer(localDir).append(localSeparator).append(localFormatedPath).toString();
			}
			
			File sourceFile = new File(localFullPath);
			
			// The local file is checked before connecting, so a missing source fails without
			// opening an FTP session.
			if (!sourceFile.exists()) {
				throw new LiveException("live.error.02416", localFullPath);
			}
			
			connect(ftpClient, mode);
			
			// 지정된 remote 경로로 이동 (경로 없을시 예외처리)
			if (!ftpClient.changeWorkingDirectory(remoteDir)) {
				throw new LiveException("live.error.02414", remoteDir);
			}
			if (logger.isInfoEnabled()) logger.info(new StringBuilder("Change Directory OK..").append(ftpClient.printWorkingDirectory()).toString());
				
			// remote 파일 경로 추가
			changeRemoteDirectory(ftpClient, remotePath);
			
			in = new FileInputStream(localFullPath);
			// Stored by bare name, because changeRemoteDirectory has already moved into
			// remotePath.
			isSuccess = ftpClient.storeFile(remoteName, in);
			if (!isSuccess) throw new LiveException("live.error.02408");
			if(logger.isInfoEnabled()) logger.info(new StringBuilder("File send OK..").append(localFullPath).toString());
		}
		catch(LiveException ex) {
			throw ex;
		}
		catch(Exception ex) {
			if(logger.isErrorEnabled()) logger.error("Unexpected Exception in FtpUtil.sendFile()..", ex);
			throw new LiveException("live.error.02408", ex);
		}
		finally {
			disconnect(ftpClient);		
			try{
				if (in != null) in.close();
			}
			catch (IOException ex) {
				if(logger.isErrorEnabled()) logger.error("Exception while closing file stream..", ex);
			}
		}
		
		if(logger.isInfoEnabled()) logger.info("sendFile() ends..");
		
		// Returns the remote path relative to remoteDir, with remote separators.
		return remoteFormatedPath;
	}
	
	
	/**
	 * 디렉터리구조를 생성하고, ftp 로 로컬의 데이터스트림를 upload한다. (디렉터리구조를 갖는 배치구현용)
	 * @param data
	 * @param remoteFileName 원격 파일경로(현재 로그인 폴더 기준)
	 * @param mode 파일 전송타입 (Binary, ASCII)
	 * @return 성공시 원격경로 및 파일명
	 * @throws LiveException
	 * 1. String
	 */
	public String sendFile(InputStream data, String remoteFileName, int mode) throws LiveException {
		
		if(logger.isInfoEnabled()) logger.info("sendFile() starts..");
		
		boolean isSuccess = true;
		String localFullPath = null;
		String remotePath = null;		//원격 변경 경로
		String remoteName = null;		//원격 파일명		
		
		// A null stream and a blank remote name get separate error codes.
		if(data == null) throw new LiveException("live.error.02417");
		if(StringHelper.isNull(remoteFileName)) throw new LiveException("live.error.02418");
		
		// format file path
		String remoteFormatedPath = null;

		remoteFormatedPath = changeFileSeparator(remoteFileName, localSeparator, remoteSeparator);
		
		String[] pathAndName = splitPathAndName(remoteFormatedPath, remoteSeparator);
		remotePath = pathAndName[0];
		remoteName = pathAndName[1];
		
		if(logger.isInfoEnabled()) logger.info(new StringBuilder("FTP sendFile() : remote path=").append(remoteFormatedPath).toString());
		
		FTPClient ftpClient = new FTPClient();;
		
		try {
			connect(ftpClient, mode);
			
			// 지정된 remote 경로로 이동 (경로 없을시 예외처리)
			if (!ftpClient.changeWorkingDirectory(remoteDir)) {
				throw new LiveException("live.error.02414", remoteDir);
			}
			
			if (logger.isInfoEnabled()) logger.info(new StringBuilder("Change Directory OK..").append(ftpClient.printWorkingDirectory()).toString());
				
			// 원격 디렉토리 생성 및 ftp 경로 이동
			changeRemoteDirectory(ftpClient, remotePath);
			
			// upload
			isSuccess = ftpClient.storeFile(remoteName, data);
			
			if (!isSuccess) throw new LiveException("live.error.02408");
			if(logger.isInfoEnabled()) logger.info(new StringBuilder("File send OK..").append(localFullPath).toString());
		}
		catch(LiveException ex) {
			throw ex;
		}
		catch(Exception ex) {
			if(logger.isErrorEnabled()) logger.error("Unexpected Exception in FtpUtil.sendFile()..", ex);
			throw new LiveException("live.error.02408", ex);
		}
		finally {
			disconnect(ftpClient);		
			try{
				// The caller's stream is always closed here, whether the upload succeeds or fails.
				if (data != null) data.close();
			}
			catch (IOException ex) {
				if(logger.isErrorEnabled()) logger.error("Exception while closing InputStream..", ex);
			}
		}
		
		if(logger.isInfoEnabled()) logger.info("sendFile() ends..");
		
		return remoteFormatedPath;
	}

	/**
	 * ftp 로 원격서버의 file을 delete.
	 * @param remoteFileName
	 * @return
	 * @throws LiveException
	 * 1. boolean
	 */
	public boolean deleteFile(String remoteFileName) throws LiveException {
		
		if(logger.isInfoEnabled()) logger.info("deleteFile() starts..");
		
		boolean isSuccess = true;
		
		if(StringHelper.isNull(remoteFileName)) throw new LiveException("live.error.02415");
		
		String remoteFormatPath = changeFileSeparator(remoteFileName, localSeparator, remoteSeparator);
		
		FTPClient ftpClient = new FTPClient();;
		
		try {
			connect(ftpClient, ftpMode);
			
			if (!ftpClient.changeWorkingDirectory(remoteDir)) throw new LiveException("live.error.02414", remoteDir);
			if(logger.isInfoEnabled()) logger.info(new StringBuilder("Change Directory OK.. ").append(ftpClient.printWorkingDirectory()).toString());
		
			// Any false result throws, so this method returns true on every normal return.
			isSuccess = ftpClient.deleteFile(remoteFormatPath);
			if (!isSuccess) throw new LiveException("live.error.02411");
		}
		catch(LiveException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new LiveException("live.error.02411", ex);
		}
		finally {
			disconnect(ftpClient);	
		}
		
		if(logger.isInfoEnabled()) logger.info("deleteFile() ends..");
		
		return isSuccess;
	}
	
	/**
	 * ftp 로 원격서버의 multiple file을 delete.
	 * @param fileVO
	 * @param fnameKey
	 * @return 파일별 삭제결과
	 * @throws LiveException
	 * 2. boolean[]
	 */
	public boolean[] deleteMultipleFiles(ValueObject fileVO, String fnameKey) throws LiveException {
		
		if(logger.isInfoEnabled()) logger.info("deleteMultipleFiles() starts..");
		
		boolean[] results = null;
		
		FTPClient ftpClient = new FTPClient();;
		
		try {
			connect(ftpClient, ftpMode);
			
			if (!ftpClient.changeWorkingDirectory(remoteDir)) throw new LiveException("live.error.02414", remoteDir);
			if(logger.isInfoEnabled()) logger.info(new StringBuilder("Change Directory OK.. ").append(ftpClient.printWorkingDirectory()).toString());
		
		    // A failed delete for one file is recorded as false and the loop goes on. Only
		    // connection, directory-change or unexpected errors abort the whole batch.
		    results = new boolean[fileVO.size()];
		
		    for(int i=0; i<fileVO.size(); i++) {
		    	// Each name is read from row i under fnameKey and converted to remote separators
		    	// before deletion.
		    	String remoteFormatedPath = changeFileSeparator(fileVO.getString(i, fnameKey), localSeparator, remoteSeparator);
		    	
		    	results[i] = ftpClient.deleteFile(remoteFormatedPath);
		    	
		    	if(logger.isInfoEnabled()) logger.info(new StringBuilder("Delete file [").append(remoteFormatedPath).append("]:").append(results[i]).toString());
		    }
		}
		catch(LiveException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new LiveException("live.error.02411", ex);
		}
		finally {
			disconnect(ftpClient);	
		}
		
		if(logger.isInfoEnabled()) logger.info("deleteMultipleFiles() ends..");
		
		return results;
	}
	
	/**
	 * ftp 로 원격서버의 multiple file을 delete.
	 * @param remoteFileName 삭제할 multiple파일명(full path가 들어 있어야 함)
	 * @return 파일별 삭제결과
	 * @throws LiveException
	 * 3. boolean[]
	 */
	public boolean[] deleteMultipleFiles(String[] remoteFileName) throws LiveException {
		
		if(logger.isInfoEnabled()) logger.info("deleteMultipleFiles() starts..");
		
		boolean[] results = null;
		
		FTPClient ftpClient = new FTPClient();;
		
		try {
			connect(ftpClient, ftpMode);
			
			if (!ftpClient.changeWorkingDirectory(remoteDir)) throw new LiveException("live.error.02414", remoteDir);
			if(logger.isInfoEnabled()) logger.info(new StringBuilder("Change Directory OK.. ").append(ftpClient.printWorkingDirectory()).toString());
		
		    // A null array raises an exception inside the try, which is reported as
		    // live.error.02411.
		    results = new boolean[remoteFileName.length];
		
		    for(int i=0; i<remoteFileName.length; i++) {
		    	// Each entry is a path relative to remoteDir, converted to remote separators.
		    	String remoteFormatedPath = changeFileSeparator((String)remoteFileName[i], localSeparator, remoteSeparator);
		    	
		    	results[i] = ftpClient.deleteFile(remoteFormatedPath);
		    	
		    	if(logger.isInfoEnabled()) logger.info(new StringBuilder("Delete file [").append(remoteFormatedPath).append("]:").append(results[i]).toString());
		    }
		}
		catch(LiveException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new LiveException("live.error.02411", ex);
		}
		finally {
			disconnect(ftpClient);	
		}
		
		if(logger.isInfoEnabled()) logger.info("deleteMultipleFiles() ends..");
		
		return results;
	}
	
	/**
	 * 원격경로 생성 및 경로 이동
	 * @param ftpClient
	 * @param remotePath
	 * @throws LiveException
	 * 6. void
	 */
	private void changeRemoteDirectory(FTPClient ftpClient, String remotePath) throws LiveException {
		
		try {
			// On return, the FTP working directory is remoteDir plus remotePath. The callers then
			// store the file by its bare name, relative to this directory.
			if (!StringHelper.isNull(remotePath)) {
				// 해당 경로가 이미 존재하면 바로 이동
				if (ftpClient.changeWorkingDirectory(remotePath)) {
					if (logger.isInfoEnabled()) logger.info(new StringBuilder("Change Directory OK..").append(ftpClient.printWorkingDirectory()).toString());
				} else {
					// 경로가 없으면 단계별로 디렉토리를 생성하며 이동
					if (logger.isInfoEnabled()) logger.info(new StringBuilder("Make Directories..").append(remotePath).toString());
					
					try {
						// The path is split with Pattern.quote because String.split takes a regex,
						// and a Windows-style "\\" separator would otherwise be an incomplete
						// escape rather than a literal backslash.
						String[] arr = remotePath.split(Pattern.quote(remoteSeparator));
						for (int i=0 ; i<arr.length; i++) {
							// The makeDirectory result is not checked, because the directory may
							// already exist. The following changeWorkingDirectory decides success,
							// so each level ends up as the current directory before the next one
							// is made.
							ftpClient.makeDirectory(arr[i]);
							if (!ftpClient.changeWorkingDirectory(arr[i])) throw new LiveException("live.error.02408");
						}
					} catch(LiveException ex) {
						throw ex;
					} catch(Exception ex) {
						throw new LiveException("live.error.02408", ex);
					}
					if (logger.isInfoEnabled()) logger.info(new StringBuilder("Change Directory OK..").append(ftpClient.printWorkingDirectory()).toString());
				}
			}
		} catch(IOException ex) {
			throw new LiveException("live.error.02408", ex);
		}
	}
	
	/**
	 * Connect to ftp host
	 * @param ftpClient
	 * @param mode
	 * @throws LiveException
	 * 8. void
	 */
	private void connect(FTPClient ftpClient, int mode) throws LiveException {
		
		// Connect
		try {
			if(logger.isInfoEnabled()) logger.info(new StringBuilder("Connecting to FTP Server :").append(ftpIp).toString());
			
			// set control connect's charset
			ftpClient.setControlEncoding(FTP_CHARACTER_ENCODING);
			
			ftpClient.connect(ftpIp,ftpPort);
			
			int reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				throw new LiveException("live.error.02401", new StringBuilder(String.valueOf(ftpIp)).append(":").append(ftpPort).toString());
			}
			if(logger.isInfoEnabled()) logger.info("FTP connect OK..");
			
			// login
			if(logger.isInfoEnabled()) logger.info("login to FTP server..");
			boolean isSuccess = ftpClient.login(ftpId, ftpPwd);
			if (!isSuccess) {
				throw new LiveException("live.error.02405");
			}
			
			/*
			 *  passivate, before actually using commands
			 */
			ftpClient.enterLocalPassiveMode();

			/*
			 *  ascii, binary, ... 변경.
			 */
			ftpClient.setFileType(mode);
			if(logger.isInfoEnabled()) logger.info("FTP login OK..");
		}
		catch(LiveException ex) {
			throw ex;
		}
		catch(Exception ex) {
			// Any non-LiveException during connect or login, such as an IOException or an unknown
			// host, is reported as a connection error for ip:port.
			throw new LiveException("live.error.02401", new StringBuilder(String.valueOf(ftpIp)).append(":").append(ftpPort).toString(), ex);
		}
	}
	
	/**
	 * ftpClient 를 Disconnect 한다.
	 * @param ftpClient
	 * 8. void
	 */
	private void disconnect(FTPClient ftpClient) {
		// disconnect
		try {
			// Disconnects only a connected client, so it is safe to call when connect failed
			// partway. IO errors are logged and never rethrown.
			if (ftpClient != null && ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}
		catch (IOException ex) {
			if(logger.isErrorEnabled()) logger.error(new StringBuilder("Error while closing the FTP connection : ").append(ex.getMessage()).toString());
		}		
	}
	
}
