/*
 * Target that writes migrated rows and also reports the columns it writes, the columns read from
 * its destination, and a failure count.
 */
package kr.co.lansano.live.migrator.target;

import java.util.List;

import kr.co.lansano.live.migrator.element.Column;
import kr.co.lansano.live.migrator.exception.TaskReadException;

public interface MigrationTarget extends Target{
	public List<Column> getColumns();
	public List<Column> getTargetColumns() throws TaskReadException;
	public int getFailCount();
}
