/*
 * Runs a list of configured SQL statements against a database for each incoming parameter set,
 * rather than copying rows. open connects and builds every QueryInfo, and put executes them in
 * order, recording a per-query result in one shared ValueObject. After each query the
 * ExecutionHandler decides whether the remaining ones run. getReturn exposes that shared result
 * object.
 */
package kr.co.lansano.live.migrator.target.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kr.co.lansano.live.migrator.element.ConnectionInfo;
import kr.co.lansano.live.migrator.element.QueryInfo;
import kr.co.lansano.live.migrator.exception.TaskHandleException;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.exception.TaskWriteException;
import kr.co.lansano.live.migrator.handler.DefaultExecutionHandler;
import kr.co.lansano.live.migrator.handler.ExecutionHandler;
import kr.co.lansano.live.migrator.target.ExecutionTarget;
import kr.co.lansano.live.migrator.util.DbmsAccessObject;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbmsExecutionTarget extends DbmsAccessObject implements ExecutionTarget {
	private static final Log log = LogFactory.getLog(DbmsExecutionTarget.class);
	
	/**
	 * Default used when setHandler is never called.
	 */
	private ExecutionHandler handler = new DefaultExecutionHandler();
	private List<QueryInfo> queries = new ArrayList<QueryInfo>();
	/**
	 * Created in open and reused by every put, so put must follow open; each query stores its
	 * result under its own name.
	 */
	private ValueObject retVO = null;
	
	public DbmsExecutionTarget(){
	}
	public DbmsExecutionTarget(ConnectionInfo cinfo) {
		super(cinfo);
	}
	@Override
	public void setHandler(ExecutionHandler h) {
		this.handler = h;
	}
	@Override
	public void open(int mode, String uid) throws TaskOpenException {
		long stime = System.currentTimeMillis();
		
		initDataSource();
		openConnection();
		
		// At least one query is required, so queries must be added with addQuery before open.
		if (queries.size() == 0){
			throw new TaskOpenException("no query defined.");
		}
		
		for (int i=0; i<queries.size(); i++){
			queries.get(i).buildQuery();
		}
		
		retVO = new ValueObject();
		
		if (log.isInfoEnabled()){
			log.info("target opened successfully. (" + (System.currentTimeMillis() - stime) + " msec)");
		}
	}

	@Override
	public void close() {
		closeConnection();
	}
	
	public void addQuery(QueryInfo sql){
		queries.add(sql);
	}
	public void addQuery(List<QueryInfo> sqls){
		queries.addAll(sqls);
	}
	
	/**
	 * Execute value pairs
	 * 
	 * @throws TaskWriteException */
	@Override
	public void put(ValueObject paramVO) throws TaskWriteException {
		try{
			QueryInfo qinfo = null;
			for (int i=0; i<queries.size(); i++){
				qinfo = queries.get(i);
				// The query type is requested for each parameter set, passing that set and the
				// database supporter.
				int queryType = qinfo.getQueryType(paramVO, getSupporter());
				switch(queryType){
				case 0: // query
					ValueObject getVO = executeQuery(qinfo.getQuery(), paramVO);
					// For a query, the recorded value is the size of the result ValueObject (for
					// example 3 when three rows came back), not the rows themselves.
					retVO.set(qinfo.getName(), getVO.size());
					break;
				case 1: // update
					int count = executeUpdate(qinfo.getQuery(), paramVO);
					retVO.set(qinfo.getName(), count);
					break;
				case 2: // stored procedure
					throw new TaskWriteException("stored procedure not suppored yet.");
				// Any other type runs nothing and records nothing, yet the handler below is still
				// called.
				default:
					break;
				}
				// A false return skips the remaining queries for this parameter set only; the next
				// put starts again from the first query.
				boolean continued = handler.handle(qinfo.getName(), retVO);
				if (!continued){
					log.info("handler return false. stop task...");
					break;
				}
			}
		}catch (SQLException ex){
			throw new TaskWriteException("execution has failed.", ex);
		}catch (TaskHandleException ex){
			throw new TaskWriteException("execution has failed during handler.", ex);
		}
	}
	@Override
	public ValueObject getReturn() {
		return retVO;
	}
	@Override
	public void setProperties(Properties prop) {}
	public List<QueryInfo> getQueries() {
		return this.queries;
	}
}
