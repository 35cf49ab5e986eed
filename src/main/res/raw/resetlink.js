// Run in the web page after it loads and after each touch (MainApp.getAdSweepString, WebPlayContent).
// Lines starting with // and blank lines are dropped; the rest is loaded as one javascript: URL.
// Links that would open a new window are reset to open in this view.
javascript:(function(){var a=document.getElementsByTagName('a');for(var i=0;i<a.length;i++){if(a[i].target){a[i].target='_self';}}})()
