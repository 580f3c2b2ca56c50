/*
 * Writes a UTF-8 XML setup file for a CSV migration step. The file holds one process row (name,
 * timestamp, object name), then one business-object row for each migration level that has a CSV
 * node path, then four sections marked null. The file-based constructor creates the file and its
 * directory and writes the whole file at once. The function-only constructor writes nothing,
 * leaving buildXmlAttributeListDetails usable on its own. The supplied function turns each action
 * detail into its attribute-list entry, and write failures surface as
 * MigrationTranslationException.
 */
package jaltenix.css.oracle.cloud.migration.impl.csv;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationRecordAction;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.exception.MigrationTranslationException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang3.tuple.Pair;

public class CSVSetupXMLFile
{
	/**
	 * Set only in createFile and still null after the function-only constructor; the private write
	 * helpers are reached only through createFile, after it is set.
	 */
	private XMLStreamWriter mWriter;
	
	private final Function<ActionDetail, String> mGroovyParsingFunction;
	
	/**
	 * The function is assigned before createFile runs because writing each level's attribute list
	 * applies it.
	 */
	CSVSetupXMLFile(File pOutputFile, MigrationStep pStep, MigrationObject pMigration, Function<ActionDetail, String> pGroovyParsingFunction)
	{
		mGroovyParsingFunction = pGroovyParsingFunction;
		createFile(ensureOutputFile(pOutputFile), pStep, pMigration);
	}
	
	CSVSetupXMLFile(Function<ActionDetail, String> pGroovyParsingFunction)
	{
		mGroovyParsingFunction = pGroovyParsingFunction;
	}
	
	private void createFile(File pOutputFile, MigrationStep pStep, MigrationObject pMigration)
	{
		try (var fos = new FileOutputStream(pOutputFile))
		{
			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			mWriter = factory.createXMLStreamWriter(fos, "UTF-8");
			writeContent(pStep, pMigration);
		}
		catch (IOException | XMLStreamException pE)
		{
			throw new MigrationTranslationException("Exception while writing setup xml file", pE);
		}
		finally
		{
			// The null check covers a factory or writer-creation failure before assignment; close
			// errors are swallowed so they do not replace the original exception.
			if (mWriter != null)
			{
				try
				{
					mWriter.close();
				}
				catch (XMLStreamException ignored) {}
			}
		}
	}
	
	private void writeContent(MigrationStep pStep, MigrationObject pMigration) throws XMLStreamException
	{
		mWriter.writeStartElement("MigrationProcessCSVMetadataVO");
		mWriter.writeStartElement("MigrationProcessCSVMetadataVORow");
		
		var processDate = LocalDateTime.now();
		// The name is the step name, an underscore, then a yyyyMMdd_HHmmss_SSS stamp, so runs of
		// the same step differ by name down to the millisecond.
		var processName = String.format("%s_%s", pStep.getName(), processDate.format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS")));
		
		writeTextNode("ProcessId", "-999");
		writeTextNode("ProcessName", processName);
		writeTextNode("ProcessDescription", processName);
		writeTextNode("ProcessDate", processDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));
		writeTextNode("ObjectShortName", pMigration.getCsvObjectName());
		writeTextNode("ObjectType", "TASK");
		writeTextNode("CreatedByFlow", "TASK_CSV");
		
		// Wraps one row per level; levels with an empty node path are skipped and get no row.
		mWriter.writeStartElement("MigrationProcessBusinessObjectCSVMetadata1");
		
		for (var migrationLevel : pMigration.getMigrationLevels())
		{
			if (FlexCommonUtils.isNotEmpty(migrationLevel.getCsvNodePath()))
			{
				writeMigrationLevel(migrationLevel);
			}
		}
		
		mWriter.writeEndElement();
		
		// Each of these is an empty element carrying null="true".
		writeNullNode("MigrationProcessBatchCSVMetadata");
		writeNullNode("MigrationProcessScopeValueCSVMetadata");
		writeNullNode("MigrationProcessMigrationObjectCSVMetadata");
		writeNullNode("MigrationProcessTaskCSVMetadata");
		
		// Closes the process row and then the root element.
		mWriter.writeEndElement();
		mWriter.writeEndElement();
		// The try-with-resources in createFile closes the output stream before its finally block
		// closes the writer, so without this flush buffered output could be lost.
		mWriter.flush();
	}
	
	private void writeMigrationLevel(MigrationLevel pLevel) throws XMLStreamException
	{
		mWriter.writeStartElement("MigrationProcessBusinessObjectCSVMetadataVORow");
		
		writeTextNode("ProcessId", "-999");
		writeTextNode("BusinessObjectShortName", pLevel.getCsvFileName());
		
		writeNullNode("BatchName");
				
		var details = buildXmlAttributeListDetails(pLevel);
		writeTextNode("XmlAttributeList", details.getLeft());
		
		// When no detail had an explicit data type, the type-list element is left out entirely
		// rather than written as all "string".
		if (details.getRight() != null)
		{
			writeTextNode("XmlAttributeTypeList", details.getRight());
		}
		
		writeTextNode("XmlNodePath", pLevel.getCsvNodePath());
		writeTextNode("NodeSequence", FlexCommonUtils.toString(pLevel.getNodeSequence()));
		
		mWriter.writeEndElement();
	}
	
	/**
	 * Takes the first level action whose actions include the INSERT flag; orElseThrow throws
	 * NoSuchElementException when none does. Details are filtered, sorted by attribute number, and
	 * de-duplicated by column name, keeping the first (lowest-numbered) one, and the LinkedHashMap
	 * keeps that sorted order. Example: B(1,col Y), A(2,col X), C(3,col X) gives B then A. No
	 * details gives ("", null).
	 */
	Pair<String, String> buildXmlAttributeListDetails(MigrationLevel pLevel)
	{
		var xmlAttributeList = new StringBuilder();
		var xmlAttributeTypeList = new StringBuilder();
		
		boolean isXmlAttributeTypeListSet = false;
		var isFirst = true;
		
		var details = pLevel.getLevelActions().stream().filter(la -> la.getActions().contains(MigrationRecordAction.INSERT.getMetadataFlag())).findFirst().orElseThrow()
				.getActionDetails().stream().filter(CSVSetupXMLFile::shouldOutputActionDetail).sorted(Comparator.comparingInt(ActionDetail::getCsvXmlAttributeNum))
				.collect(Collectors.toMap(ActionDetail::getCsvColumnName, Function.identity(), (pFirst, pSecond) -> pFirst, LinkedHashMap::new)).values().stream().toList();

		for (var ad : details)
		{
			// Separators go into both builders so the n-th type lines up with the n-th attribute.
			if (!isFirst)
			{
				xmlAttributeList.append(",");
				xmlAttributeTypeList.append(",");
			}
			else
			{
				isFirst = false;
			}
			
			xmlAttributeList.append(mGroovyParsingFunction.apply(ad));
			
			String dataType = ad.getCsvColumnDataType();
			
			// A missing type becomes "string" so the type list keeps one entry per attribute.
			// Example: types [none, number] give "string,number", while [none, none] return a null
			// type list.
			if (FlexCommonUtils.isEmpty(dataType))
			{
				dataType = "string";
			}
			else
			{
				isXmlAttributeTypeListSet = true;
			}
			
			xmlAttributeTypeList.append(dataType);
		}
		
		return Pair.of(xmlAttributeList.toString(), isXmlAttributeTypeListSet ? xmlAttributeTypeList.toString() : null);
	}
	
	private static boolean shouldOutputActionDetail(ActionDetail pActionDetail)
	{
		// A null no-output flag counts as output; details with a null or non-positive attribute
		// number are dropped.
		return !Boolean.TRUE.equals(pActionDetail.getNoOutputFlag()) && pActionDetail.getCsvXmlAttributeNum() != null && pActionDetail.getCsvXmlAttributeNum() > 0;
	}
	
	private File ensureOutputFile(File pOutputFile)
	{
		FlexFileUtils.ensureDirectory(pOutputFile.getParentFile());
		
		try
		{
			// An existing file makes createNewFile return false, which is ignored;
			// FileOutputStream then overwrites it.
			pOutputFile.createNewFile();
			return pOutputFile;
		}
		catch (IOException pE)
		{
			throw new MigrationTranslationException(pE);
		}
	}
	
	private void writeTextNode(String pNodeName, String pText) throws XMLStreamException
	{
		mWriter.writeStartElement(pNodeName);
		mWriter.writeCharacters(pText);
		mWriter.writeEndElement();
	}
	
	private void writeNullNode(String pNodeName) throws XMLStreamException
	{
		mWriter.writeStartElement(pNodeName);
		mWriter.writeAttribute("null", "true");
		mWriter.writeEndElement();
	}
}
