package com.xj.downloadlibs;

parcelable DownloadModel;
