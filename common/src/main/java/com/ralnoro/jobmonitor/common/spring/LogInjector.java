package com.ralnoro.jobmonitor.common.spring;

import com.ralnoro.jobmonitor.common.spring.annotations.Log;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * Fills every field annotated with {@link Log} with an slf4j Logger for the bean's class, before
 * the bean is initialized.
 */
public class LogInjector implements BeanPostProcessor
{
	@Override
	public Object postProcessBeforeInitialization(
		final Object bean,
		final String beanName)
	{
		ReflectionUtils.doWithFields(bean.getClass(), field ->
		{
			ReflectionUtils.makeAccessible(field);
			field.set(bean, LoggerFactory.getLogger(bean.getClass()));
		}, field -> field.isAnnotationPresent(Log.class));
		return bean;
	}
}
