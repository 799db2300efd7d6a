/*
 * Binds the messaging publishers, correlators and view providers under topic names in the IoC
 * container. The action-complete and context-change publishers are bound by class as eager
 * singletons. One JobEventPublisher serves as publisher and correlator for both job topics. One
 * JobProvider builds the views for both job topics, and the report PDF and UTM report file topics
 * each get their own provider.
 */
package com.obviro.netview.messaging.common;

import com.obviro.common.binder.AbstractModule;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.view.IMessageViewProvider;
import com.obviro.netview.messaging.view.providers.JobProvider;
import com.obviro.netview.messaging.view.providers.ReportProvider;
import com.obviro.netview.messaging.view.providers.UtmReportProvider;
import com.obviro.transport.messaging.IMessageCorrelator;
import com.obviro.transport.messaging.IMessagePublisher;
import com.obviro.transport.messaging.Topic;

/**
 * Main IoC module for messaging.
 *
 */
public class CommonPublisherModule extends AbstractModule {

	@SuppressWarnings("unchecked")
	@Override
	protected void configure() {
		// a publisher registers listeners for message topic
		
		// completion publisher
		bind(IMessagePublisher.class)
			.as(DestinationTopics.ACTION_COMPLETE)
			.to(ActionCompletePublisher.class)
			.asEagerSingleton();
			
		// A single instance is bound under both job topics, so started and completed registrations
		// share one listener map and either getInstance lookup returns the same object.
		JobEventPublisher jobs = new JobEventPublisher();
		JobProvider jobProvider = new JobProvider();
		bind(IMessagePublisher.class).as(DestinationTopics.JOB_STARTED).toInstance(jobs);
		bind(IMessagePublisher.class).as(DestinationTopics.JOB_COMPLETE).toInstance(jobs);
		// correlate based on message
		bind(IMessageCorrelator.class).as(DestinationTopics.JOB_STARTED).toInstance(jobs);
		bind(IMessageCorrelator.class).as(DestinationTopics.JOB_COMPLETE).toInstance(jobs);
		// view providers for job messages
		bind(IMessageViewProvider.class).as(DestinationTopics.JOB_COMPLETE).toInstance(jobProvider);
		bind(IMessageViewProvider.class).as(DestinationTopics.JOB_STARTED).toInstance(jobProvider);
		
		// report PDF provider
		ReportProvider pdfProvider = new ReportProvider();
		bind(IMessageViewProvider.class).as(DestinationTopics.REPORT_PDF_GENERATED).toInstance(pdfProvider);
		
		// utm report provider
		UtmReportProvider utmProvider = new UtmReportProvider();
		// This topic is built from a string literal, so the lookup name must match it exactly.
		bind(IMessageViewProvider.class).as(Topic.get("UTM-REPORT-FILE")).toInstance(utmProvider);
				
		// context change publisher
		bind(IMessagePublisher.class)
			.as(DestinationTopics.CONTEXT_CHANGED)
			.to(ContextChangePublisher.class)
			.asEagerSingleton();

	}
}
