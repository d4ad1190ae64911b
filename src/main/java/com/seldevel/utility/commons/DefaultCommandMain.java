/*
 * Holds the top-level options when a utility is built only from subcommands. JCommander binds
 * --help, the hidden --test and --global to it from the part of the line before the subcommand
 * name. UtilityRunner replaces its command name with the utility name and requires at least one
 * subcommand whenever this class is the main command.
 */
package com.seldevel.utility.commons;

import com.beust.jcommander.Parameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCommandMain extends CommandBase {

    private static final Logger logger
        = LoggerFactory.getLogger(DefaultCommandMain.class);
    
    private static final Class<?> COMMAND_CLASS = DefaultCommandMain.class;
    
    @Parameter(names = { "--help", "-h"}, description = "Displays all commands help info", help = true)
    private boolean help;
    
    @Parameter(names="--test", description = "Enables test support", hidden = true)
    protected boolean test;
    
    @Parameter(names="--global", description = "General purpose global option")
    protected String global;
    

    public boolean isHelp() {
        return help;
    }


    public boolean isTest() {
        return test;
    }


    public String getGlobal() {
        return global;
    }


    @Override
    public boolean helpRequested() {
        return help;
    }


    /**
     * Not reached through UtilityRunner, which executes the parsed subcommand whenever subcommands
     * are registered; here it only logs a warning.
     */
    @Override
    public void run() {
        logger.warn("Unexpected execution of run() method of class({})", COMMAND_CLASS.getName());
    }

}
