/*
 * Carries one request or response between the XPlatform wire format and the value-object layer. On
 * the way in, setBody(PlatformData) copies every variable into an "xp_param_vo" entry and each
 * dataset into a value object keyed by the dataset's name, tagging changed rows with an insert,
 * update or delete status letter. A "transaction" variable of "false" clears the flag that
 * requireTransaction reports. On the way out, getPlatformData turns either the body or, when one
 * is set, the error into ErrorCode/ErrorMsg variables, plus one dataset per non-null body entry on
 * success. Target and method are plain carried fields.
 */
package kr.co.lansano.live.web.xplatform;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.Variable;
import com.tobesoft.xplatform.data.VariableList;

import java.util.Map;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.vo.ColumnHeader;
import kr.co.lansano.live.vo.TypeValue;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.delegator.Message;

public class XPlatformMessage
	implements Message {
	private String target = null;
	private String method = null;
	/**
	 * Filled by either setBody overload and read by getPlatformData on the success path, which
	 * expects it to be set.
	 */
	private ValueObjectAssembler body = null;
	private Throwable error = null;
	/**
	 * Starts true; only setBody(PlatformData) can clear it, and nothing sets it back to true.
	 */
	private Boolean reqTrans = true;

	/**
	 * Builds an error message, for which getPlatformData emits only the two error variables and no
	 * datasets.
	 */
	public XPlatformMessage(Throwable thr) {
		error = thr;
	}

	public XPlatformMessage() {
	}

	public void setError(Throwable thr) {
		this.error = thr;
	}

	public Throwable getError() {
		return error;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return this.target;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return this.method;
	}

	public Object getBody() {
		return body;
	}
	
	public boolean requireTransaction() {
		return this.reqTrans; 
	}

	public void setBody(ValueObjectAssembler pVOs) {
		this.body = pVOs;
	}
	
	/**
	 * Rebuilds the body from scratch each call, so entries from an earlier body do not carry over.
	 */
	public void setBody(PlatformData platformData) {
		ValueObjectAssembler reqVOs = new ValueObjectAssembler();
		// A request with no data still gets an empty, non-null assembler, and the transaction flag
		// is left as it was.
		if (platformData == null) {
			body = reqVOs;
			return;
		}
		
		VariableList variableList = new VariableList();
		DataSetList dataSetList = new DataSetList();
		ValueObject variableListVO  = new ValueObject();
        ValueObject datasetVO = new ValueObject();
        
        String columnName = null;
        int dataType = 0;
        int rowCount = 0;
        int removedRowCount = 0;
        // Name of the column that receives the status letter. Variables are read before any
        // dataset, so a "rowTypeString" variable renames it for every dataset in the request.
        String rowStatus = "status";
		
		variableList = platformData.getVariableList();
		dataSetList = platformData.getDataSetList();

		for (int i=0; i<variableList.size(); i++) {
			Variable variable = variableList.get(i);
			// Every variable is stored as its string form, whatever its declared type.
			variableListVO.set(variable.getName(), variable.getString());
			if(variable.getName().equals("rowTypeString")) {
				rowStatus = variable.getString();
			}else if(variable.getName().equals("transaction") && variable.getString().equals("false")) {
				this.reqTrans = false;
			}
		}
		reqVOs.set("xp_param_vo", variableListVO);

		
		for (int i=0; i < dataSetList.size(); i++) {
			DataSet dataset = dataSetList.get(i);
			// A fresh value object per dataset keeps rows of different datasets apart.
			datasetVO = new ValueObject();
			rowCount = dataset.getRowCount();
			removedRowCount = dataset.getRemovedRowCount();

			for(int rowIdx=0; rowIdx<rowCount; rowIdx++) {
                for(int colIdx=0; colIdx<dataset.getColumnCount(); colIdx++) {
                    columnName = dataset.getColumn(colIdx).getName();
                    dataType = dataset.getColumn(colIdx).getDataType();

                    // The column's type code picks which typed getter reads the cell; any code not
                    // listed falls to the string read with "" as the default.
                    switch(dataType) {
                    case 3:
                        datasetVO.set(rowIdx, columnName, dataset.getInt(rowIdx, columnName));
                        break;
                    case 5:
                        datasetVO.set(rowIdx, columnName, dataset.getLong(rowIdx, columnName));
                        break;
                    case 6:
                        datasetVO.set(rowIdx, columnName, dataset.getFloat(rowIdx, columnName));
                        break;
                    case 7:
                        datasetVO.set(rowIdx, columnName, dataset.getDouble(rowIdx, columnName));
                        break;
                    case 12:
                        datasetVO.set(rowIdx, columnName, dataset.getBlob(rowIdx, columnName));
                        break;
                    case 8:
                        datasetVO.set(rowIdx, columnName, dataset.getBigDecimal(rowIdx, columnName));
                        break;
                    default:
                        datasetVO.set(rowIdx, columnName, dataset.getString(rowIdx, columnName, ""));
                        break;
                    }
                }
                
                // row type 1: inserted, 2: updated
                switch(dataset.getRowType(rowIdx)) {
                // Only rows of type 1 or 2 get a status value; rows of any other type have no
                // entry in the status column.
                case 1:
                    datasetVO.set(rowIdx, rowStatus, "i");
                    break;
                case 2:
                    datasetVO.set(rowIdx, rowStatus, "u");
                    break;
                default:
                    break;
                }                    
			}
			
			// removed rows are appended after the current rows and marked as deleted
			for(int rowIdx=0; rowIdx<removedRowCount; rowIdx++) {
				// Removed rows carry the same columns and the same type dispatch as current rows,
				// read through the removed-data getters.
				for(int colIdx=0; colIdx<dataset.getColumnCount(); colIdx++) {
                    columnName = dataset.getColumn(colIdx).getName();
                    dataType = dataset.getColumn(colIdx).getDataType();

                    switch(dataType) {
                    case 3:
                        // Removed rows are written at index rowCount, which advances per removed
                        // row: with 3 current rows and 2 removed rows they land at indexes 3 and
                        // 4.
                        datasetVO.set(rowCount, columnName, dataset.getRemovedIntData(rowIdx, columnName));
                        break;
                    case 5:
                        datasetVO.set(rowCount, columnName, dataset.getRemovedLongData(rowIdx, columnName));
                        break;
                    case 6:
                        datasetVO.set(rowCount, columnName, dataset.getRemovedFloatData(rowIdx, columnName));
                        break;
                    case 7:
                        datasetVO.set(rowCount, columnName, dataset.getRemovedDoubleData(rowIdx, columnName));
                        break;
                    case 8:
                        datasetVO.set(rowCount, columnName, dataset.getRemovedBigDecimalData(rowIdx, columnName));
                        break;
                    case 12:
                        datasetVO.set(rowCount, columnName, dataset.getRemovedBlobData(rowIdx, columnName));
                        break;
                    default:
                        datasetVO.set(rowCount, columnName, dataset.getRemovedStringData(rowIdx, columnName, ""));
                        break;
                    }
                }
				// The "d" marker lets the service layer find deletions among the other rows by the
				// same status column.
				datasetVO.set(rowCount, rowStatus, "d");
				rowCount++;
				
			}
			// Each dataset sits in the assembler under its own name, next to the "xp_param_vo"
			// entry.
			reqVOs.set(dataset.getName(), datasetVO);
		}
		
		body = reqVOs;
	}
	
	/**
	 * Builds a fresh PlatformData on every call, so callers that call it twice get two separate
	 * copies.
	 */
	public PlatformData getPlatformData() {
		PlatformData platformData = new PlatformData();
		VariableList variableList = new VariableList();

		if(this.error == null) {
			// The service context's message wins; otherwise the text for key "com.info.00001" is
			// sent with ErrorCode 0.
			String msg =  ContextManager.getServiceContext().getMessage();
			if (msg == null) {
				msg = Messages.getMessages().getMessage("com.info.00001");
			}

			variableList.add("ErrorCode", 0);
			variableList.add("ErrorMsg", msg);
			
			DataSetList dataSetList = new DataSetList();
			DataSet outDs = null;
			ValueObject pVO = null;
			int newRow = 0;
			
			for (String key : body.getKeys()) {
				pVO = body.get(key);
				// Null entries are skipped, so they produce no dataset in the response.
				if(pVO == null) continue;
				
				outDs = new DataSet(key);
			    outDs.setChangeStructureWithData(true);
			    
				ColumnHeader[] columns = pVO.getColumns();
				// Header columns are declared first, each with size 255 and a type code from
				// convertTypeValue.
				for (int colIdx=0; colIdx<columns.length; colIdx++) {
					TypeValue typeValue = columns[colIdx].getType();
					int type = convertTypeValue(typeValue);
					outDs.addColumn(columns[colIdx].getName(), type, 255);
				}
				
				int dsDataType = 0;		
				Object obj = null;
				TypeValue voDataType = null;
				for (int rowIdx=0; rowIdx<pVO.size(); rowIdx++) {
			    	newRow = outDs.newRow();
			    	Map<String, Object> vr = pVO.getRow(rowIdx);
					for (String colKey:vr.keySet()) {
						obj = pVO.get(rowIdx, colKey);
						voDataType = TypeValue.getType(obj); 
						dsDataType = convertTypeValue(voDataType);
						
						// A row key with no header column is added on the fly, typed from the
						// first value seen for it; later rows keep that type.
						if (outDs.getColumn(colKey) == null) {
							outDs.addColumn(colKey, dsDataType);							
						}
						
						// Char arrays are sent as strings, matching CHAR_ARRAY's mapping to the
						// same code as STRING.
						if (TypeValue.CHAR_ARRAY == voDataType && obj != null && obj instanceof char[]) {
							outDs.set(newRow, colKey, String.valueOf((char[])obj));
						} else {
							outDs.set(newRow, colKey, obj);
						}
					}
				}
				dataSetList.add(outDs);
			}
			
			platformData.setVariableList(variableList);
			platformData.setDataSetList(dataSetList);
			
			return platformData;
		}
		else {
			// Failure path: ErrorCode -1 and no datasets, whatever the body holds.
			variableList.add("ErrorCode", -1);
			
			if(error instanceof LiveException) {
				variableList.add("ErrorMsg", error.getLocalizedMessage());
			}
			else {
				// Any other throwable is wrapped so its message comes out through LiveException's
				// localized text.
				variableList.add("ErrorMsg", new LiveException(error).getLocalizedMessage());
			}
			
			platformData.setVariableList(variableList);
		}
		
		return platformData;
	}

	// maps a value object type to the XPlatform column data type code
	private int convertTypeValue(TypeValue typeValue) {
		int type;
		// LONG, FLOAT, DOUBLE and BIG_DECIMAL all map to code 8, which setBody reads back with
		// getBigDecimal, so these numbers return as BigDecimal on a round trip; a type not listed
		// gives 0.
		switch(typeValue) {
			case NULL:
				type = 1;
				break;
			case INT:
				type = 3;
				break;
			case LONG:
				type = 8;
				break;
			case FLOAT:
				type = 8;
				break;
			case DOUBLE:
				type = 8;
				break;
			case BOOLEAN:
				type = 4;
				break;
			case STRING:
				type = 2;
				break;
			case DATE:
				type = 9;
				break;
			case TIME:
				type = 10;
				break;
			case TIMESTAMP:
				type = 11;
				break;
			case BIG_DECIMAL:
				type = 8;
				break;
			case BYTE_ARRAY:
				type = 12;
				break;
			case CHAR_ARRAY:
				type = 2;
				break;
			default:
				type = 0;
				break;
		}
		
		return type;
	}
	
}
