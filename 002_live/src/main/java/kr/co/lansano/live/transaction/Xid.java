package kr.co.lansano.live.transaction;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * <p>
 * Live 트랜잭션 관리자가 쓰는 XA 트랜잭션 식별자.
 * 루트 Xid 는 트랜잭션 관리자 id 로 만들고, 브랜치 Xid 는 루트의 전역 id 에 브랜치 번호를 붙인다.
 * </p>
 */
public class Xid implements javax.transaction.xa.Xid {

	/** Live 의 format id */
	private static final int FORMAT_ID = 0x4C495645;

	private final byte[] globalId;
	private final byte[] branchId;

	/**
	 * 루트 Xid 를 만든다.
	 * @param tmId 트랜잭션 관리자 id
	 */
	public Xid(String tmId) {
		globalId = tmId.getBytes(StandardCharsets.UTF_8);
		branchId = new byte[0];
	}

	/**
	 * 브랜치 Xid 를 만든다.
	 * @param root     루트 Xid
	 * @param branchNo 브랜치 번호
	 */
	public Xid(Xid root, int branchNo) {
		globalId = root.globalId;
		branchId = String.valueOf(branchNo).getBytes(StandardCharsets.UTF_8);
	}

	public int getFormatId() {
		return FORMAT_ID;
	}

	public byte[] getGlobalTransactionId() {
		return globalId.clone();
	}

	public byte[] getBranchQualifier() {
		return branchId.clone();
	}

	public boolean equals(Object o) {
		if (!(o instanceof javax.transaction.xa.Xid)) {
			return false;
		}
		javax.transaction.xa.Xid x = (javax.transaction.xa.Xid) o;
		return x.getFormatId() == FORMAT_ID && Arrays.equals(globalId, x.getGlobalTransactionId())
				&& Arrays.equals(branchId, x.getBranchQualifier());
	}

	public int hashCode() {
		return Arrays.hashCode(globalId) * 31 + Arrays.hashCode(branchId);
	}
}
