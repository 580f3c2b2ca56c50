/*
 * Holds static helpers shared by the baseline writers. An entity is opened with raw text followed
 * by an ENTITY_NAME node. Step data is written as a TOTAL_RECORD_COUNT node followed by one node
 * per record, named by the step code. Each record becomes an object node: its fields become text
 * values, and each child step's records become a list named by the child step code, converted
 * recursively.
 */
package jaltenix.css.report.output.manager.strategy.baseline;

import jaltenix.css.report.output.document.input.DataNode;
import jaltenix.css.report.output.document.input.DataNode.ListNodeValue;
import jaltenix.css.report.output.document.input.DataNode.ObjectNodeValue;
import jaltenix.css.report.output.document.input.DataNode.TextNodeValue;
import jaltenix.css.report.output.document.interfaces.IStructuralDoc;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class BaselineOutputUtils
{
    /**
     * Write the opening tag and name of the supplied entity
     */
    public static void writeEntityOpen(String pEntityName, IStructuralDoc pOutputDoc)
    {
        // The open marker is raw text rather than a node, so writeEntityClose must be called to
        // balance it.
        pOutputDoc.writeText("<ENTITY>");
        pOutputDoc.writeNode(new DataNode().with("ENTITY_NAME", new TextNodeValue(pEntityName)));
    }

    /**
     * Write the closing tag of the current entity
     */
    public static void writeEntityClose(IStructuralDoc pOutputDoc)
    {
        pOutputDoc.writeText("</ENTITY>");
    }

    /**
     * Write the data records to output
     */
    public static int writeStepData(
        String pStepCode,
        int pTotalRecordCount,
        Stream<DataRecord> pDataRecords,
        Supplier<IStructuralDoc> pOutputDocSupplier
    )
    {
        // An AtomicInteger is used because the lambda cannot assign a local variable; it counts
        // the records actually consumed from the stream.
        AtomicInteger recordCount = new AtomicInteger(0);

        // The supplied total is written before iterating, so it can differ from the count
        // returned.
        pOutputDocSupplier
            .get()
            .writeNode(new DataNode().with("TOTAL_RECORD_COUNT", new TextNodeValue(pTotalRecordCount)));

        pDataRecords
            .map(record -> new DataNode().with(pStepCode, toOutputRecord(record)))
            .forEach(
                node ->
                {
                    recordCount.getAndIncrement();
                    // The supplier is called for each record, so records follow any change of
                    // current document made mid-stream.
                    pOutputDocSupplier.get().writeNode(node);
                }
            );

        return recordCount.get();
    }

    private static ObjectNodeValue toOutputRecord(DataRecord pRecord)
    {
        ObjectNodeValue node = new ObjectNodeValue();
        pRecord
            .getRecordFields()
            .forEach(field -> node.put(field.name(), new TextNodeValue(field.getStringValue())));

        pRecord
            .getChildRecords()
            .forEach(
                (childStep, childRecords) ->
                {
                    // Recursion depth follows the nesting of child records; an empty child list
                    // produces an empty ListNodeValue under the child step's code.
                    node
                        .put(
                            childStep.getCode(),
                            new ListNodeValue(childRecords.stream().map(BaselineOutputUtils::toOutputRecord).toList())
                        );
                }
            );

        return node;
    }
}
