/*
 * Defines a sample subcommand named test whose options and positional arguments are bound by
 * JCommander, and whose run only logs the parsed values. The name is read from its own @Parameters
 * annotation at construction, so it is already set when UtilityRunner registers the command.
 */
package com.seldevel.utility.commons;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = {"test"})
public class CommandTest extends CommandBase {

    private static final Logger logger
        = LoggerFactory.getLogger(CommandTest.class);
    
    private static final Class<?> COMMAND_CLASS = CommandTest.class;
    
    @Parameter(names= {"--testIntOpt", "-i" }, description = "An integer option example")
    protected Integer optTestInt;

    @Parameter(names= {"--testBoolOpt", "-b"}, description = "A boolean option example")
    protected boolean optTestBool = false;

    @Parameter(names= {"--testStrOpt", "-s"}, description = "A string option example")
    protected String optTestStr = null;

    // help = true tells JCommander to skip required-parameter checks when this flag is given;
    // UtilityRunner reads helpRequested to print usage for this command alone.
    @Parameter(names= {"--help", "-h"}, description = "Displays command help info", help = true)
    protected boolean help;
    
    // The unnamed @Parameter collects every non-option token that follows the command name.
    @Parameter(description = "<arguments>")
    protected List<String> cmdArgs = new ArrayList<>();

    
    public CommandTest() {
        myCommandName = extractCommandName(COMMAND_CLASS);
    }
    
    @Override
    public boolean helpRequested() {
        return help;
    }

    @Override
    public void run() {
        logger.info("Executing the {} command", myCommandName);
        logger.info("Command options and arguments: {}", toParameterString(this));
    }
}
