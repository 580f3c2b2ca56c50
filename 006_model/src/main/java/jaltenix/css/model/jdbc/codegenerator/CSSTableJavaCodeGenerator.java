/*
 * Command-line entry point that sets up the shared table code generator for the CSS schema and
 * runs it. Row classes and data object classes are written into this module's src/main/java tree
 * under the jaltenix.css.model package. Every setting is applied before generate() is called.
 */
package jaltenix.css.model.jdbc.codegenerator;

import jaltenix.core.dataaccess.jdbc.codegenerator.TableJavaCodeGenerator;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CSSTableJavaCodeGenerator {

    /**
     * Tables in this list are skipped during generation. Only the version table is listed.
     */
    private static final List<String> IGNORED_TABLES = new ArrayList<>();

    static {
        IGNORED_TABLES.add("CSS_VERSION");
    }

    public static void main(String[] args) throws Exception {
        TableJavaCodeGenerator generator = new TableJavaCodeGenerator();
        generator.setSchemaName("CSS");
        generator.setIgnoredTables(IGNORED_TABLES);
        // Data object classes are generated alongside the row classes, under the
        // jaltenix.css.model base package.
        generator.setGenerateDataObjects(true);
        generator.setParentRowClazz(CSSDBRow.class);
        generator.setParentTableClazz(CSSDBTable.class);
        // The folder that this class was loaded from. If classes load from
        // <module>/target/classes, going two parents up gives <module>, and src/main/java is
        // resolved under it.
        File classesFolder = new File(CSSTableJavaCodeGenerator.class.getProtectionDomain().getCodeSource().getLocation().getFile());
        generator.setSrcMainJavaFolder(new File(classesFolder.getParentFile().getParentFile(), "src/main/java"));
        generator.setBasePackageName("jaltenix.css.model");

        generator.generate();
    }
}
