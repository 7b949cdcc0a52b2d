package com.dalvaza.installer.model.data

/**
 * Request body of the gateway's name-plate rating upload (EnvoyApiClientHelper.uploadNamePlateRating).
 */
class NamePlateRatingEnvoy
