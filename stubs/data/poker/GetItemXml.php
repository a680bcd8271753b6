<?xml version="1.0" encoding="UTF-8"?>
<items update="1">
	<item id="1" name="金币" price="6"/>
</items>
