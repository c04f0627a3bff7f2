package com.melvero.mca.go.detail.adapter
