package de.solmevex.remoteconf.xml;

/**
 * Mutable holder through which an XML processor hands back the bean it unmarshalled.
 *
 * @param <T> type of the bean
 */
public class BeanHolder<T> {

	private T bean;

	public T getBean() {
		return bean;
	}

	public void setBean(T bean) {
		this.bean = bean;
	}
}
