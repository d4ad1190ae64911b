/*
 * Renders Apache Velocity templates to files. A constructor first initialises the static Velocity
 * engine, either from a classpath velocity.properties or from a given properties file. generate
 * then merges a template with a map of values into an output file. Because Velocity.init
 * configures process-wide state, the engine configuration is not per instance. Failures are logged
 * and rethrown as a generic Exception.
 */
package com.seldevel.utility.datagen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VelocityGenerator {

    private static final Logger logger
    = LoggerFactory.getLogger(VelocityGenerator.class);
    
    private static final String DEFAULT_PROPERTIES = "velocity.properties";

    public VelocityGenerator() throws Exception {
        String propFile = DEFAULT_PROPERTIES;
        try {
            // velocity.properties must be on the classpath. When it is absent the stream is null,
            // props.load throws, and construction fails below.
            // Closes the classpath stream once the properties are loaded.
            try (InputStream propStream = getClass().getClassLoader().getResourceAsStream(propFile)) {
                Properties props = new Properties();
                props.load(propStream);

                Velocity.init(props);
                logger.info("Velocity engine initialized using default configuration properties file({})", propFile);
            }
            // Success returns here; any exception from loading or init is caught below, and that
            // path always ends in the throw.
            return;
        }
        catch (Exception e) {
            logger.error("Failed to initialize Velocity engine using default configuration properties file({}). Exception: {}", propFile, e.toString());
        }
        throw new Exception("Velocity engine initialization failed");
    }

    /**
     * propFile is a file path handed straight to Velocity.init, which reads it as a properties
     * file rather than from the classpath.
     */
    public VelocityGenerator(String propFile) throws Exception {
        try {
            Velocity.init(propFile);
            logger.info("Velocity engine initialized using configuration properties file({})", propFile);
            return;
        }
        catch (Exception e) {
            logger.error("Failed to initialize Velocity engine using configuration properties file({}). Exception: {}", propFile, e.toString());
        }
        throw new Exception("Velocity engine initialization failed");
    }

    /**
     * Each entry of contextMap becomes a template variable under its key. The template path is
     * resolved by the resource loaders configured at initialisation.
     */
    public void generate(File templateFile, Map<String, Object> contextMap, File outFile) throws Exception {
        String templatePath = templateFile.getPath();
        String filePath = outFile.getPath();
        
        // An existing file is overwritten; only a warning is logged.
        if ( outFile.exists() ) {
            logger.warn("Output file({}) exists. Will be overwritten with generated content", filePath);
        }
        
        // The writer is opened before the template is looked up, so the output file is created or
        // truncated even when the template is missing or fails to parse.
        try (BufferedWriter writer = new BufferedWriter( new FileWriter(outFile) ) ) {
            Template template = Velocity.getTemplate(templatePath);
            logger.info("Initiating Velocity data generation using template({})", templatePath);
            
            VelocityContext context = new VelocityContext();
            // A null contextMap fails here and is reported through the generic catch below.
            for(Map.Entry<String, Object> entry: contextMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                context.put(key, value);
                logger.debug("Entry with key({}) and value({}) added to Velocity context", key, value);
            }
            template.merge(context, writer);
            writer.flush();
            logger.info("Velocity data generation completed to output file({})", filePath);
            return;
        }
        catch (ResourceNotFoundException e) {
            // Each failure kind gets its own log message and then falls through to the common
            // throw at the end.
            logger.error("Velocity template({}) not found", templatePath );
        }
        catch (ParseErrorException e) {
            logger.error("Velocity template({}) syntax error: {}", templatePath, e );
        }
        catch (Exception e) {
            logger.error("Velocity data generation failed with exception: {}", e.toString() );
        }
        throw new Exception("Velocity data generation failed");
    }
}
