package com.pelvirex.nrservices.sdk
