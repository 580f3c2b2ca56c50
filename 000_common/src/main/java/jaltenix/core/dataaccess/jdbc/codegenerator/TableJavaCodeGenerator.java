package jaltenix.core.dataaccess.jdbc.codegenerator;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexClobDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Development tool that writes the Java classes of the tables of one schema from the database
 * metadata, read through the repository data source: for each table, the table definition and the
 * generated row (rewritten on every run), and the row and data object classes (written only when
 * they do not exist yet, since they hold hand-written code).
 */
public class TableJavaCodeGenerator {

    private static final String CLZ_NAM = TableJavaCodeGenerator.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private String mSchemaName;
    private List<String> mIgnoredTables = new ArrayList<>();
    private boolean mGenerateDataObjects;
    private Class<?> mParentRowClazz;
    private Class<?> mParentTableClazz;
    private File mSrcMainJavaFolder;
    private String mBasePackageName;

    public void setSchemaName(String pSchemaName) {
        mSchemaName = pSchemaName;
    }

    public void setIgnoredTables(List<String> pIgnoredTables) {
        mIgnoredTables = pIgnoredTables;
    }

    public void setGenerateDataObjects(boolean pGenerateDataObjects) {
        mGenerateDataObjects = pGenerateDataObjects;
    }

    public void setParentRowClazz(Class<?> pParentRowClazz) {
        mParentRowClazz = pParentRowClazz;
    }

    public void setParentTableClazz(Class<?> pParentTableClazz) {
        mParentTableClazz = pParentTableClazz;
    }

    public void setSrcMainJavaFolder(File pSrcMainJavaFolder) {
        mSrcMainJavaFolder = pSrcMainJavaFolder;
    }

    public void setBasePackageName(String pBasePackageName) {
        mBasePackageName = pBasePackageName;
    }

    private record Column(String mName, String mAttribute, int mSqlType, boolean mKey, boolean mRequired, int mLength, Class<?> mColumnClass,
            String mJavaType) {
    }

    public void generate() throws Exception {
        final String methodName = "generate";
        try (FlexTransaction transaction = new FlexTransaction(methodName)) {
            DatabaseMetaData metaData = transaction.getConnection().getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = metaData.getTables(null, mSchemaName, "%", new String[] { "TABLE" })) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            for (String table : tables) {
                if (!mIgnoredTables.contains(table)) {
                    LOG.logInfo(methodName, "Generating classes for {0}.{1}", mSchemaName, table);
                    generateTable(table, readColumns(metaData, table));
                }
            }
        }
    }

    private List<Column> readColumns(DatabaseMetaData pMetaData, String pTable) throws SQLException {
        Set<String> keys = new HashSet<>();
        try (ResultSet rs = pMetaData.getPrimaryKeys(null, mSchemaName, pTable)) {
            while (rs.next()) {
                keys.add(rs.getString("COLUMN_NAME"));
            }
        }
        List<Column> columns = new ArrayList<>();
        try (ResultSet rs = pMetaData.getColumns(null, mSchemaName, pTable, "%")) {
            while (rs.next()) {
                String name = rs.getString("COLUMN_NAME");
                int type = rs.getInt("DATA_TYPE");
                int length = rs.getInt("COLUMN_SIZE");
                Class<?> columnClass;
                String javaType;
                if (type == Types.CLOB || type == Types.NCLOB) {
                    columnClass = FlexClobDBColumn.class;
                    javaType = "String";
                } else if (type == Types.TIMESTAMP || type == Types.DATE || type == Types.TIMESTAMP_WITH_TIMEZONE) {
                    columnClass = FlexTimestampDBColumn.class;
                    javaType = "Timestamp";
                } else if ((type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER || type == Types.BIGINT)
                        && rs.getInt("DECIMAL_DIGITS") <= 0) {
                    columnClass = length > 9 || type == Types.BIGINT ? FlexLongDBColumn.class : FlexIntegerDBColumn.class;
                    javaType = length > 9 || type == Types.BIGINT ? "Long" : "Integer";
                } else {
                    columnClass = FlexStringDBColumn.class;
                    javaType = "String";
                }
                columns.add(new Column(name, toPascalCase(name), type, keys.contains(name), rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls,
                        length, columnClass, javaType));
            }
        }
        return columns;
    }

    private static String toPascalCase(String pName) {
        StringBuilder sb = new StringBuilder();
        for (String part : pName.toLowerCase(Locale.ROOT).split("_")) {
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return sb.toString();
    }

    private void generateTable(String pTable, List<Column> pColumns) throws Exception {
        String name = toPascalCase(pTable);
        String generatedPackage = mBasePackageName + ".jdbc.generated.entities";
        String rowPackage = mBasePackageName + ".jdbc.entities";
        String pojoPackage = mBasePackageName + ".pojo";
        String rowClass = rowPackage + "." + name + "DBRow";
        String dataObjectClass = pojoPackage + "." + name + "DataObject";

        StringBuilder enumConstants = new StringBuilder();
        StringBuilder structure = new StringBuilder();
        StringBuilder constants = new StringBuilder();
        StringBuilder accessors = new StringBuilder();
        StringBuilder properties = new StringBuilder();
        for (Column c : pColumns) {
            String upper = c.mAttribute().toUpperCase(Locale.ROOT);
            enumConstants.append(enumConstants.length() == 0 ? "" : ",\n").append("        ").append(c.mAttribute());
            structure.append(String.format("        columns.add(new %s(AttributesEnum.%s.columnIndex(), \"%s\", %d, %s, %s, %d, AttributesEnum.%s.name()));%n",
                    c.mColumnClass().getName(), c.mAttribute(), c.mName(), c.mSqlType(), c.mKey(), c.mRequired(), c.mLength(), c.mAttribute()));
            constants.append(String.format("    public static final int %s_INDEX = %sTableDef.AttributesEnum.%s.attributeIndex();%n"
                    + "    public static final String %s_NAME = %sTableDef.AttributesEnum.%s.name();%n", upper, name, c.mAttribute(), upper, name, c.mAttribute()));
            accessors.append(String.format("%n    public %s get%s() {%n        return (%s) super.getAttributeValue(%s_INDEX);%n    }%n"
                    + "%n    public void set%s(%s p%s) {%n        super.setAttributeValue(%s_INDEX, p%s);%n    }%n", c.mJavaType(), c.mAttribute(),
                    c.mJavaType(), upper, c.mAttribute(), c.mJavaType(), c.mAttribute(), upper, c.mAttribute()));
            properties.append(String.format("%n    private %s m%s;%n%n    public %s get%s() {%n        return m%s;%n    }%n"
                    + "%n    public void set%s(%s p%s) {%n        m%s = p%s;%n    }%n", c.mJavaType(), c.mAttribute(), c.mJavaType(), c.mAttribute(),
                    c.mAttribute(), c.mAttribute(), c.mJavaType(), c.mAttribute(), c.mAttribute(), c.mAttribute()));
        }

        write(generatedPackage, name + "TableDef", true, String.format("""
                package %1$s;

                import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
                import jaltenix.ff.common.core.logging.FlexLogger;

                import java.util.ArrayList;
                import java.util.List;

                /**
                 * Table definition for %2$s.%3$s. Generated by TableJavaCodeGenerator; do not edit.
                 */
                public class %4$sTableDef extends %5$s<%6$s> {

                    private static final String CLZ_NAM = %4$sTableDef.class.getName();
                    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

                    private static final %4$sTableDef singleton = new %4$sTableDef();

                    private %4$sTableDef() {
                    }

                    public static %4$sTableDef singleton() {
                        return singleton;
                    }

                    public enum AttributesEnum {
                %7$s;

                        public int columnIndex() {
                            return ordinal() + 1;
                        }

                        public int attributeIndex() {
                            return ordinal();
                        }
                    }

                    @Override
                    protected List<FlexDBColumn> initStructure() {
                        List<FlexDBColumn> columns = new ArrayList<>();
                %8$s        return columns;
                    }

                    @Override
                    public String getSchemaName() {
                        return "%2$s";
                    }

                    @Override
                    public String getTableName() {
                        return "%3$s";
                    }

                    @Override
                    protected FlexLogger getLogger() {
                        return LOG;
                    }

                    @Override
                    public %6$s createRowInstance() {
                        return new %6$s();
                    }
                }
                """, generatedPackage, mSchemaName, pTable, name, mParentTableClazz.getName(), rowClass, enumConstants, structure));

        write(generatedPackage, name + "GenDBRow", true, String.format("""
                package %1$s;

                import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;

                import java.io.IOException;
                import java.io.ObjectInputStream;
                import java.sql.Timestamp;

                /**
                 * Represents one row of %2$s.%3$s. Generated by TableJavaCodeGenerator; do not edit, extend %4$sDBRow.
                 */
                public class %4$sGenDBRow extends %5$s<%6$s, %7$s> {

                    private static final long serialVersionUID = 1L;

                %8$s
                    protected %4$sGenDBRow() {
                        super(%4$sTableDef.singleton());
                    }

                    protected %4$sGenDBRow(FlexDBTable<%7$s> pDef) {
                        super(pDef);
                    }

                    public static %4$sTableDef getTableDef() {
                        return %4$sTableDef.singleton();
                    }

                    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
                        in.defaultReadObject();
                        this.setDef(%4$sTableDef.singleton());
                    }
                %9$s}
                """, generatedPackage, mSchemaName, pTable, name, mParentRowClazz.getName(), dataObjectClass, rowClass, constants, accessors));

        write(rowPackage, name + "DBRow", false, String.format("""
                package %1$s;

                import %2$s.%3$sGenDBRow;

                /**
                 * One row of %4$s.%5$s.
                 */
                public class %3$sDBRow extends %3$sGenDBRow {

                    private static final long serialVersionUID = 1L;
                }
                """, rowPackage, generatedPackage, name, mSchemaName, pTable));

        if (mGenerateDataObjects) {
            write(pojoPackage, name + "DataObject", false, String.format("""
                    package %1$s;

                    import jaltenix.core.dataaccess.pojo.FlexDataObject;

                    import java.sql.Timestamp;

                    /**
                     * Data object of %2$s.%3$s.
                     */
                    public class %4$sDataObject extends FlexDataObject {

                        private static final long serialVersionUID = 1L;
                    %5$s}
                    """, pojoPackage, mSchemaName, pTable, name, properties));
        }
    }

    private void write(String pPackage, String pClassName, boolean pOverwrite, String pSource) throws Exception {
        File file = new File(mSrcMainJavaFolder, pPackage.replace('.', '/') + "/" + pClassName + ".java");
        if (pOverwrite || !file.exists()) {
            Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), pSource, StandardCharsets.UTF_8);
        }
    }
}
