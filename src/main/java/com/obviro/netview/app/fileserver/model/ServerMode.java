/*
 * Two fixed server modes, each carrying a display label and a flag saying whether it is internal.
 */
package com.obviro.netview.app.fileserver.model;

	public enum ServerMode
	{
		EXTERNAL("External",false),INTERNAL("Internal",true);
		private boolean isInternal;
		private String type;

		ServerMode(String key,boolean bool)
		{
			this.type=key;
			this.isInternal=bool;
		}

		public boolean internal()
		{
			return this.isInternal;
		}

		public String type()
		{
			return this.type;
		}
	}
