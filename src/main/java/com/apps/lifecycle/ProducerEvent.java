package com.apps.lifecycle;

/**
 * An event handed to a map overlay producer (CheckpointMapOverlayProducer.onEvent, which reloads
 * its ranger state on any event); it carries no data.
 */
public class ProducerEvent {
}
