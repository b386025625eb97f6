/*
 * Wraps an XDataSet bound to the current request and response so it can act as a Message. getBody
 * turns the incoming datasets into a ValueObjectAssembler, and setBody writes a service result
 * back into output datasets of the same names. Target and method are plain fields that the caller
 * sets. The header getters and the return methods pass straight through to the XDataSet.
 * datasetMapCount keeps a row offset for each output dataset across setBody calls, so later writes
 * to the same dataset add rows after the earlier ones instead of overwriting them.
 */
package kr.co.lansano.live.web.xframe;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.ValueObjectUtil;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.vo.ValueRow;
import kr.co.lansano.live.web.delegator.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xdataset.XDataSet;
import xdataset.exception.XDataException;
import xdataset.xdata.XRequest;

/**
 * <p> XFrame 연동에 필요한 정보를 가지는 클래스.
 */
public class XFrameMessage implements Message {
    private static final Logger logger = LoggerFactory.getLogger(XFrameMessage.class);

    /**
     * Created once in the constructor; every member except the target and method accessors reads
     * or writes it.
     */
    private XDataSet xdataset = null;
    private String target = null;
    private String method = null;

    // 데이터셋별로 이미 기록된 출력 행 수
    private Map<String, Integer> datasetMapCount = new HashMap<>();

    public XFrameMessage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Clears any uncommitted response body so that only what the XDataSet writes is sent; the
        // servlet API throws IllegalStateException if the response is already committed.
        response.resetBuffer();
        xdataset = new XDataSet(request, response);

        // The guard means the XRequest dump string is only built when debug logging is on.
        if (logger.isDebugEnabled()) {
            logger.debug("{}", new XRequest(request, xdataset).toString());
        }
    }

    @Override
    public String getTarget() {
        return this.target;
    }

    @Override
    public String getMethod() {
        return this.method;
    }

    @Override
    public Object getBody() {
        // Converts on every call, so each call builds a new assembler from the current XDataSet
        // contents.
        return convXDSToVOA();
    }

    @Override
    public boolean requireTransaction() {
        return true;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setBody(ValueObjectAssembler voa) {
        // Writes into the XDataSet at once; a second call appends rows after those already
        // written, because convVOToXDS reads and updates datasetMapCount.
        convVOAToXDS(voa);
    }

    // ----------------------------------------------------
    // XDataset 설정 정보
    // ----------------------------------------------------

    /**
     * Return Terminal IP Address
     * 
     * @return String
     */
    public String getTerminalIpAddress() {
        return xdataset.getTerminalIpAddress();
    }

    /**
     * Return Screen NO
     * 
     * @return String
     */
    public String getScreenNo() {
        return xdataset.getScreenNo();
    }

    /**
     * Return Transaction Key
     * 
     * @return String
     */
    public String getTransactionKey() {
        return xdataset.getTransactionKey();
    }

    /**
     * Return user Header
     * 
     * @return String
     */
    public String getUserHeader() {
        return xdataset.getUserHeader();
    }

    /**
     * Set user Header String
     * 
     * @param sUserHeader
     *        User Header String
     * @exception xdataset.exception.XDataException
     */
    public void setUserHeader(String sUserHeader) throws XDataException {
        xdataset.setUserHeader(sUserHeader);
    }

    /**
     * Return Transaction Header
     * 
     * @return String
     */
    public String getTransactionHeader() {
        return xdataset.getTransactionHeader();
    }

    /**
     * Return Transaction MAP ID
     * 
     * @return String
     */
    public String getTransactionMapId() {
        return xdataset.getTransactionMapId();
    }

    /**
     * Return Transaction Code
     * 
     * @return String
     */
    public String getTransactionCode() {
        return xdataset.getTransactionCode();
    }

    /**
     * <p> Data 반환.
     * 
     * @throws Exception
     */
    public void returnData() throws Exception {
        xdataset.returnData();
    }

    /**
     * <p> Part-Data 반환.
     * 
     * @throws Exception
     */
    public void returnPartData() throws Exception {
        xdataset.returnPartData();
    }

    /**
     * <p> String Data 반환.
     * 
     * @throws Exception
     */
    public String returnStringData() throws Exception {
        return xdataset.returnStringData();
    }

    /**
     * <p> String Data 반환. <p> String 데이타를 part data 형태로 반환합니다.
     * 
     * @throws Exception
     */
    public String retrunStringPartData() throws Exception {
        return xdataset.returnStringPartData();
    }

    /**
     * <p> Dataset의 출력 data를 String 으로 변환하여 반환.
     * 
     * @throws Exception
     */
    public String getXDataSetOutputDataString() throws Exception {
        return xdataset.getXDataSetOutputDataString();
    }

    /**
     * <p> XDataSet에 에러정보 설정.
     * 
     * @param ex
     * @throws Exception
     */
    public void setError(LiveException ex) throws Exception {
        xdataset.setErrorMessage(ex.getKey(), ex.getLocalizedMessage());
    }

    public void setError(Throwable thr) throws Exception {
        // Ignores the throwable's own text and reports a fixed message key, with the current
        // target filled into the message.
        xdataset.setErrorMessage("live.error.09003", Messages.getMessages().getMessage("live.error.09003", target));
    }

    public void setMessage(String msg) throws Exception {
        // Sends the message with an empty code.
        xdataset.setMessage("", msg);
    }

    protected ValueObjectAssembler convXDSToVOA() {
        ValueObjectAssembler voa = new ValueObjectAssembler();
        for (String dataSetName : xdataset.getDataSetNamesArray()) {
            ValueObject vo = convXDSToVO(dataSetName);
            // Datasets that yield no rows are left out, so a service finds a key only for datasets
            // that have data.
            if (!vo.isEmpty()) {
                voa.put(dataSetName, vo);
            }
        }
        return voa;
    }

    protected ValueObject convXDSToVO(String dataSetName) {
        // Used when StringHelper.isNull reports the given name as null.
        String inputDataSetName = "DS_INPUT";

        if (!StringHelper.isNull(dataSetName))
            inputDataSetName = dataSetName;

        ValueObject retVO = new ValueObject(inputDataSetName);
        try {
            // The record count is read again on every loop pass.
            for (int rowIdx = 0; rowIdx < xdataset.getRecordCount(inputDataSetName); rowIdx++) {
                ValueRow vRowTmp = new ValueRow();

                // recordkey is stored only when the XDataSet has a non-null key for the row.
                if (!StringHelper.isNull(xdataset.getRecordKey(inputDataSetName, rowIdx))) {
                    vRowTmp.put("recordkey", xdataset.getRecordKey(inputDataSetName, rowIdx));
                }
                // Insert is checked before update and delete; a row with none of these flags gets
                // no status entry.
                if (xdataset.isInsertRecord(inputDataSetName, rowIdx)) {
                    vRowTmp.put("status", "i");
                } else if (xdataset.isUpdateRecord(inputDataSetName, rowIdx)) {
                    vRowTmp.put("status", "u");
                } else if (xdataset.isDeleteRecord(inputDataSetName, rowIdx))
                    vRowTmp.put("status", "d");

                // Column values are put after recordkey and status, so a column with either name
                // overwrites that entry.
                for (String columnName : xdataset.getColumnNamesArray(inputDataSetName)) {
                    vRowTmp.put(columnName, xdataset.getData(inputDataSetName, columnName, rowIdx));
                }

                // A row counts as empty only when it has no record key, no status and no columns.
                if (!vRowTmp.isEmpty()) {
                    retVO.add(vRowTmp);
                }
            }

        } catch (XDataException xe) {
            // An XDataException ends the loop, and the rows collected up to that point are still
            // returned.
            xe.printStackTrace();
        }
        return retVO;
    }

    protected void convVOAToXDS(ValueObjectAssembler fromVoa) {
        // Each assembler key becomes the name of the output dataset it is written to.
        for (String dataSetName : fromVoa.getKeys()) {
            ValueObject voTmp = fromVoa.get(dataSetName);
            convVOToXDS(voTmp, dataSetName);
        }
    }

    protected void logMetaData(XDataSet xDataSet) {
        logger.debug("------------------------- meta info -----------------------");
        logger.debug("- ScreenNo : {}", xDataSet.getScreenNo());
        logger.debug("- Terminal IP : {}", xDataSet.getTerminalIpAddress());
        logger.debug("- Transaction Code : {}", xDataSet.getTransactionCode());
        logger.debug("- Transaction Header : {}", xDataSet.getTransactionHeader());
        logger.debug("- Transaction Map ID : {}", xDataSet.getTransactionMapId());
        logger.debug("-----------------------------------------------------------");
    }

    /**
     * <p> xdataset에 return vo를 설정.
     * 
     * @param fromVo
     */
    protected void convVOToXDS(ValueObject fromVo, String dataSetName) {
        // Used when StringHelper.isNull reports the dataset name as null.
        String outputDataSetName = "DS_OUTPUT";
        String[] columnNames = ValueObjectUtil.getColumnNames(fromVo);
        int dataSetIdx = 0;

        if (!StringHelper.isNull(dataSetName))
            outputDataSetName = dataSetName;

        // Resumes writing after the rows already written to this dataset. For example, a first
        // call with 3 rows writes rows 0 to 2 and stores 3, so the next call starts at row 3.
        if (datasetMapCount.get(outputDataSetName) != null)
            dataSetIdx = datasetMapCount.get(outputDataSetName).intValue();

        // Runs on every conversion; the debug calls use parameterized messages, so the arguments
        // are still fetched but no text is formatted unless debug is on.
        logMetaData(xdataset);

        try {
            // The row index and the dataset index move together; only the dataset index carries
            // the stored offset.
            for (int rowCount = fromVo.size(), idx = 0; idx < rowCount; idx++, dataSetIdx++) {

                for (String columnName : columnNames) {
                    // The recordkey column sets the row's record key rather than a data cell.
                    if (StringHelper.strEquals(columnName, "recordkey"))
                        xdataset.setRecordKey(outputDataSetName, dataSetIdx, fromVo.getString(idx, columnName));
                    else
                        xdataset.setData(outputDataSetName, columnName, dataSetIdx, fromVo.getString(idx, columnName));
                }
            }

        } catch (XDataException xe) {
            // On failure, dataSetIdx is left at the row that was being written, and that value is
            // stored below.
            xe.printStackTrace();
        }

        // Saved even after an exception, so the next call to this dataset starts from the last row
        // reached.
        datasetMapCount.put(outputDataSetName, dataSetIdx);

    }
}
