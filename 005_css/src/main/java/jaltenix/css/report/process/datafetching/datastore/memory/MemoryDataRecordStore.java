/*
 * Holds data records in memory: storeDataRecords drains the given stream into a list that replaces
 * the previous one, and getDataRecords and getStoredCount both read that current list.
 */
package jaltenix.css.report.process.datafetching.datastore.memory;

import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStore;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class MemoryDataRecordStore extends DataRecordStore
{
	private List<DataRecord> mDataRecords;
	public MemoryDataRecordStore()
	{
		mDataRecords = new ArrayList<>();
	}
	
	@Override
	protected void storeDataRecords(Stream<DataRecord> pRecords)
	{
		// Stream.toList consumes the stream and yields an unmodifiable list.
		mDataRecords = pRecords.toList();
	}
	
	@Override
	public Stream<DataRecord> getDataRecords()
	{
		return mDataRecords.stream();
	}
	
	@Override
	public int getStoredCount()
	{
		return mDataRecords.size();
	}
}
