/*
 * Tests VelocityGenerator with the engine configured from the default properties. One test renders
 * a template file with a variable map into an output file. The others check that generation and
 * initialization failures surface as Exceptions with fixed messages. The helpers write UTF-8 text
 * into a per-test temporary folder and read it back.
 */
package com.seldevel.utility.datagen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * The Velocity engine is one per JVM and its first successful init wins: these tests configure it
 * from the shipped velocity.properties, and VelocityGeneratorPropertiesFileTest, in a JVM of its
 * own, from a given file.
 */
public class VelocityGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        // Returns the written file so a test can pass it straight to generate.
        return Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void assertFails(String message, ThrowingRunnable call) {
        assertEquals(message, assertThrows(Exception.class, call).getMessage());
    }

    @Test
    public void generatesFromDefaultProperties() throws Exception {
        File template = write("letter.vm", "Dear $name,\nyour order $order ships today.\n");
        File out = new File(tmp.getRoot(), "letter.txt");
        Map<String, Object> map = new HashMap<>();
        map.put("name", "Ada");
        // A non-string value is rendered as its text, so 42 prints as "42".
        map.put("order", 42);

        new VelocityGenerator().generate(template, map, out);
        assertEquals("Dear Ada,\nyour order 42 ships today.\n", read(out));
    }

    @Test
    public void generationErrorsThrow() throws Exception {
        VelocityGenerator generator = new VelocityGenerator();
        Map<String, Object> map = new HashMap<>();
        File out = write("out.txt", "previous content");

        // A missing template fails, and the assertion below shows the output file emptied of its
        // previous content.
        assertFails("Velocity data generation failed", () -> generator.generate(new File(tmp.getRoot(), "missing.vm"), map, out));
        assertEquals("", read(out));
        // An unclosed #if directive makes the template fail to parse.
        File broken = write("broken.vm", "#if($x\n");
        assertFails("Velocity data generation failed", () -> generator.generate(broken, map, out));
        File plain = write("plain.vm", "$x");
        // A null variable map fails even for a valid template.
        assertFails("Velocity data generation failed", () -> generator.generate(plain, null, out));
    }

    @Test
    public void missingPropertiesFileThrows() {
        String missing = new File(tmp.getRoot(), "missing.properties").getPath();
        // The constructor fails at once when the properties file does not exist, before any
        // generate call.
        assertFails("Velocity engine initialization failed", () -> new VelocityGenerator(missing));
    }
}
