package de.solmevex.remoteconf.gui.blockingtasks;

import java.util.EventObject;

/**
 * Outcome of an {@link AbstractBlockingTask}: the task as source, an already translated message
 * (or null) and optional result data handed on to the next task.
 */
public class BlockingTaskEvent extends EventObject
{
	private final String message;
	private final Object data;

	public BlockingTaskEvent(AbstractBlockingTask source, String message, Object data)
	{
		super(source);
		this.message = message;
		this.data = data;
	}

	/**
	 * @return the translated message to show, or null
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * @return true if there is a non-empty message to show
	 */
	public boolean hasMessage()
	{
		return message != null && !message.isEmpty();
	}

	/**
	 * @return the result data of the task, may be null
	 */
	public Object getData()
	{
		return data;
	}
}
