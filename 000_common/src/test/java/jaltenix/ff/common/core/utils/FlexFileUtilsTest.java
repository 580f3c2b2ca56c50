/*
 * Builds a small tree under a temporary "out" folder, zips it into an "in" folder, finds and
 * unpacks the archive there, and compares the file contents at their relative paths.
 */
package jaltenix.ff.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FlexFileUtilsTest {

    /** zip packs the folder's contents without the folder name; unZip restores them; the zip is then found by extension. */
    @Test
    void zipThenUnzipRestoresContents(@TempDir Path pTemp) throws Exception {
        File source = pTemp.resolve("out").toFile();
        // ensureDirectory creates both nested levels in one call; the writes below need a/b to
        // exist.
        FlexFileUtils.ensureDirectory(new File(source, "a/b"));
        Files.writeString(new File(source, "top.txt").toPath(), "top");
        Files.writeString(new File(source, "a/b/leaf.txt").toPath(), "leaf");
        File input = pTemp.resolve("in").toFile();
        FlexFileUtils.ensureDirectory(input);

        FlexFileUtils.zip(source, new File(input, "result.zip").getAbsolutePath());
        File[] zips = FlexFileUtils.getListOfFilesMatchingExt(input, "zip");
        // Exactly one match is expected, since result.zip is the only file in the input folder at
        // this point.
        assertArrayEquals(new File[] { new File(input, "result.zip") }, zips);
        FlexFileUtils.unZip(zips[0], input);

        assertEquals("top", Files.readString(input.toPath().resolve("top.txt")));
        assertEquals("leaf", Files.readString(input.toPath().resolve("a/b/leaf.txt")));
    }
}
