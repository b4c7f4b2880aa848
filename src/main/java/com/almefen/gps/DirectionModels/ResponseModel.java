package com.almefen.gps.DirectionModels;

/**
 * Answer of DirectionService.getRout, which nothing calls.
 */
public class ResponseModel {
}
