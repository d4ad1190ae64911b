/*
 * Builds a JCommander parser from a main command and optional subcommands, parses the command line
 * and runs the selected command. run calls parse and then validateCommand and run on the returned
 * command. parse returns null whenever it has printed usage instead, and run then ends quietly.
 * With subcommands, the main command only holds global options and the named subcommand is the one
 * executed; without any, the main command itself runs.
 */
package com.seldevel.utility.commons;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.MissingCommandException;
import com.beust.jcommander.ParameterException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilityRunner {

    private static final Logger logger
        = LoggerFactory.getLogger(UtilityRunner.class);

    private boolean acceptUnknown = false;
    private boolean caseSensitive = false;
    private boolean abbreviatedOptions = false;

    private String utilityName;
    private UtilityCommand mainCommand;
    private List<UtilityCommand> commandList;


    /**
     * Name and main command are required. When the main command is a DefaultCommandMain, at least
     * one subcommand is required too, since its own run only logs a warning. The given list is
     * copied into a new list.
     */
    public UtilityRunner(String name, UtilityCommand main, List<UtilityCommand> commands) throws Exception {
        
        if (name == null) {
            logger.error("Utility name is required");
            throw new Exception("Missing utility name");
        }
        utilityName = name;
        
        if (main == null) {
            logger.error("Utility main command is required");
            throw new Exception("Missing utility main command");
        }
        mainCommand = main;
        // A CommandBase main command takes the utility name, which parse also gives JCommander as
        // the program name.
        if (mainCommand instanceof CommandBase) {
            ((CommandBase) mainCommand).setCommandName(utilityName);
        }
        
        boolean defaultMain = false;
        if (mainCommand instanceof DefaultCommandMain) {
            defaultMain = true;
        }

        int cmdCount = (commands == null) ? 0 : commands.size();
        if (cmdCount == 0 && defaultMain) {
            logger.error("Utility commands are required when using the default main command");
            throw new Exception("Missing utility commands");
        }

        commandList = new ArrayList<>();
        if (cmdCount > 0) {
            commandList.addAll(commands);
        }
    }

    public UtilityRunner(String name, UtilityCommand main) throws Exception {
        this(name, main, null);
    }
    
    /**
     * Uses a fresh DefaultCommandMain for the global options, so commands must be non-empty or
     * construction fails.
     */
    public UtilityRunner(String name, List<UtilityCommand> commands) throws Exception {
        this(name, new DefaultCommandMain(), commands);
    }

    
    protected List<String> getCommandNames(JCommander cmdr) {
        Map<String, JCommander> cmdMap = cmdr.getCommands();
        List<String> names = new ArrayList<String>(cmdMap.keySet());
        return names;
    }

    
    /**
     * Returns the main command when no subcommands are registered. Otherwise it returns the object
     * registered under the parsed subcommand name, or null when the line named none, which parse
     * turns into a MissingCommandException.
     */
    protected UtilityCommand getParsedCommand(JCommander cmdr) {
        UtilityCommand cmd = null;
        if (commandList.size() == 0) {
            String cmdName = mainCommand.getCommandName();
            logger.debug("Utility main command({}) was parsed", cmdName);
            cmd = mainCommand;
        }
        else {
            String cmdName = cmdr.getParsedCommand();
            if (cmdName == null) {
                return null;
            }
            logger.debug("Utility command({}) was parsed", cmdName);
            // the sub-commander
            JCommander subCommander = cmdr.getCommands().get(cmdName);
            // the command object
            cmd = (UtilityCommand) subCommander.getObjects().get(0);
        }
        return cmd;
    }
    
    public UtilityCommand parse(String [] args) throws Exception {
        JCommander cmdr = null;
        try {
            
            cmdr = new JCommander(mainCommand);
            cmdr.setProgramName(utilityName);

            for( UtilityCommand cmd: commandList ) {
                String cmdName = cmd.getCommandName();
                if (cmdName == null) {
                    logger.error("Utility command class({}) getCommandName method returns null", cmd.getClass().getName());
                    throw new Exception("No command name for utility command class");
                }
                // Each subcommand gets a link to the main command so it can read global options
                // such as those of DefaultCommandMain.
                cmd.setMainCommand(mainCommand);
                cmdr.addCommand(cmdName, cmd);
                logger.debug("Added utility command({})", cmdName);
            }
            
            int argc = (args == null) ? 0 : args.length;
            // A null or empty argument array prints the full usage and returns null rather than
            // failing.
            if (argc == 0) {
                cmdr.usage();
                return null;
            }
            
            logger.debug("Parsing supplied utility command line");
            for( String arg: args) {
                logger.trace("ARG[]: {}", arg);
            }

            cmdr.parse(args);
            // Main-level help wins: with --help before any subcommand name, usage for all commands
            // is printed and nothing runs.
            if (mainCommand.helpRequested()) {
                cmdr.usage();
                return null;
            }

            UtilityCommand cmd = getParsedCommand(cmdr);
            if (cmd == null) {
                throw new MissingCommandException("Missing utility command");
            }
            
            // parsing already done.
            // here we print the main or the user command help only
            // or return the user command object for processing by caller
            String cmdName = cmd.getCommandName();
            // Help requested on the selected command prints usage for that command name only and
            // returns null.
            if (cmd.helpRequested()) {
                cmdr.usage(cmdName);
                return null;
            }
            // The commander is handed to the command so it can reach the parse results later.
            cmd.setUtilityContext(cmdr);
            return cmd;
        }
        catch (MissingCommandException e) {
            // Raised both by JCommander for an unknown command name and by the check above when no
            // command was given; the valid names are logged to guide the user.
            logger.error("Invalid or missing command for utility application({})", utilityName);
            logger.info("Valid commands are: {}", getCommandNames(cmdr) );
        }
        catch (ParameterException e) {
            logger.error("Parameter processing failed for utility application({}). Exception: {}", utilityName, e.toString());
        }
        // Reached only after one of the two caught parse errors; other exceptions, such as the one
        // for a command without a name, propagate unchanged.
        throw new Exception("Utility command parsing failed");
    }

    /**
     * Any exception from parsing, validation or the command itself is logged with its stack trace
     * and replaced by a generic Exception, so callers only learn that the run failed.
     */
    public void run(String args[]) throws Exception {
        logger.info("Running utility application({})", utilityName);
        try {
            UtilityCommand cmd = parse(args);
            if (cmd == null) {
                return;
            }
            String cmdName = cmd.getCommandName();
            
            cmd.validateCommand();
            cmd.run();
            logger.info("Utility application({}) command({}) completed", utilityName, cmdName);
            return;
        }
        catch (Exception e) {
            logger.error("Utility application({}) failed with Exception: {}", utilityName, e.toString() );
            e.printStackTrace();
        }
        throw new Exception("Utility application failed");
    }
}
