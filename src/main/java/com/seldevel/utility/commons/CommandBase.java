/*
 * Provides shared plumbing for command objects: it keeps the command name, the JCommander parsing
 * context and the main command, and renders a command's @Parameter fields as text for logging.
 * Subclasses set myCommandName, usually from their own @Parameters annotation through
 * extractCommandName. UtilityRunner later injects the main command and the JCommander through the
 * setters. toParameterString reads fields reflectively across the whole class hierarchy, so
 * options declared in a superclass are reported too.
 */
package com.seldevel.utility.commons;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommandBase implements UtilityCommand {
    
    private static final Logger logger
        = LoggerFactory.getLogger(CommandBase.class);

    /**
     * Each named option goes on its own line as ..OPT(name)=value, where {0} is filled with the
     * Java field name, not the option flag.
     */
    public static final String FMT_OPT = "\n..OPT({0})={1}";
    /**
     * Unnamed (positional) parameters are written as ..Args=value.
     */
    public static final String FMT_ARGS = "\n..Args={0}";
    
    protected JCommander myCommander;
    protected UtilityCommand mainCommand;
    /**
     * Stays null until a subclass or UtilityRunner sets it; UtilityRunner refuses to register a
     * subcommand whose name is null.
     */
    protected String myCommandName = null;
    
    protected void setCommandName(String cmdName) {
        myCommandName = cmdName;
    }
    
    public static String extractCommandName(Class<?> cls) {
        String name = null;
        logger.trace("Examining class annotations for Class({})", cls.getName());
        for( Annotation a: cls.getDeclaredAnnotations() ) {
            logger.trace("Annotation: {}", a.toString());
            if (a instanceof Parameters) {
                logger.trace("Found Parameters annotation");
                Parameters p = (Parameters) a;
                name = p.commandNames()[0];
                break;
            }
        }
        return name;
    }
    
    private static List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        // Walks from the given class up to Object, so private fields of every level are included.
        for(Class<?> c = type; c != null; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }
    
    public static String toParameterString(Object commandObj) {
        StringBuffer sb = new StringBuffer();
        Class<?> cls = commandObj.getClass();
        List<Field> fList = getAllFields(cls);
        for( Field f: fList ) {
            String fieldName = null;
            String fieldValue = null;
            String parmName = null;
            try {
                fieldName = f.getName();
                Parameter p = f.getAnnotation(Parameter.class);
                if (p == null) {
                    continue;
                }
                
                // Command fields are usually protected or private, and Field.get would throw
                // IllegalAccessException without this.
                if (!f.isAccessible()) {
                    logger.trace("Making field({}) accessible", fieldName);
                    f.setAccessible(true);
                }
                Object valueObj = f.get(commandObj);
                if (valueObj != null) {
                    fieldValue = valueObj.toString();
                }
                else {
                    fieldValue = "null";
                }
                String[] pNames = p.names();
                // A @Parameter with no names marks the positional argument list, so parmName stays
                // null and the value is written under ..Args.
                if ( pNames != null && pNames.length > 0 ) {
                    parmName = pNames[0];
                }
                logger.trace("Parameter({}): field({}), value({})", parmName, fieldName, fieldValue);
                if (parmName != null) {
                    sb.append(MessageFormat.format(FMT_OPT, fieldName, fieldValue));
                }
                else {
                    sb.append( MessageFormat.format(FMT_ARGS, fieldValue));
                }
            } catch (IllegalAccessException e) {
                logger.trace("Failed to access field({}) value. Excluded from toString()", fieldName);
            }
        }
        return sb.toString();
    }
    
    @Override
    public String getCommandName() {
        return myCommandName;
    }

    /**
     * Accepts every command by default; subclasses can override it to reject option combinations,
     * since UtilityRunner calls it just before run.
     */
    @Override
    public void validateCommand() throws Exception {
    }

    @Override
    public void setUtilityContext(Object context) {
        // Only a JCommander is kept; any other object, including null, is logged and ignored, and
        // the previous commander stays in place.
        if (context instanceof JCommander) {
            myCommander = (JCommander) context;
        }
        else {
            logger.warn("Attempt to set incompatible utility context object");
        }
    }

    @Override
    public Object getUtilityContext() {
        return myCommander;
    }

    @Override
    public void setMainCommand(UtilityCommand cmd) {
        this.mainCommand = cmd;
    }

    @Override
    public UtilityCommand getMainCommand() {
        return mainCommand;
    }
}
