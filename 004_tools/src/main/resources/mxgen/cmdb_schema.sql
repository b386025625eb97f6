-- MatrixPublisher 가 읽는 ChangeMiner 저장소(data source cmdb)의 테이블
-- 화면: 화면 파일(xrw), 그 화면의 js, map 파일, map 이 부르는 서비스 메서드
CREATE TABLE mx_screen (
	xrw_name VARCHAR(200) NOT NULL,
	js VARCHAR(200),
	map VARCHAR(200),
	callee_name VARCHAR(1000),
	callee_id VARCHAR(50)
);
-- 메서드 호출: caller_id 메서드가 callee_name(pkg.comp.sub.Interface.operation(args)) 을 부른다.
-- callee_id 는 불린 메서드가 다시 부르는 호출을 찾는 id, DAO 호출은 sql_file, sql_id, tbl_name 을 가진다.
CREATE TABLE mx_call (
	caller_id VARCHAR(50) NOT NULL,
	call_seq INTEGER NOT NULL,
	callee_name VARCHAR(1000) NOT NULL,
	callee_id VARCHAR(50),
	sql_file VARCHAR(200),
	sql_id VARCHAR(200),
	tbl_name VARCHAR(200)
);
