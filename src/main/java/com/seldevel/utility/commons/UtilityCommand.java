/*
 * Defines what a command must offer for UtilityRunner to register, parse, validate and run it, and
 * to receive the parsing context.
 */
package com.seldevel.utility.commons;

public interface UtilityCommand extends Runnable {
    
    public String getCommandName();
    
    public boolean helpRequested();
    
    public void validateCommand() throws Exception;
    
    public void setUtilityContext(Object context);
    
    public Object getUtilityContext();

    public void setMainCommand(UtilityCommand cmd);
    
    public UtilityCommand getMainCommand();
}
