/*
 * Checks that VelocityGenerator, given a properties file path, configures the Velocity engine from
 * that file rather than from the default settings. The properties set the file loader path to a
 * temporary folder, and the template named by a relative path must be found there. Rendering "Hi
 * $name" with name=Ada must write "Hi Ada".
 */
package com.seldevel.utility.datagen;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs in a JVM of its own (see pom.xml), so the Velocity engine is first configured here.
 */
public class VelocityGeneratorPropertiesFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void configuresFromGivenPropertiesFile() throws Exception {
        // The template is looked up under the configured path: found only if the file was read.
        File props = tmp.newFile("test.properties");
        Files.write(props.toPath(), ("resource.loader.file.path = " + tmp.getRoot().getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(tmp.newFile("greeting.vm").toPath(), "Hi $name".getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp.getRoot(), "greeting.txt");

        // The template is passed as a bare name, not as a file inside the temporary folder.
        new VelocityGenerator(props.getPath()).generate(new File("greeting.vm"), Collections.<String, Object>singletonMap("name", "Ada"), out);
        assertEquals("Hi Ada", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }
}
