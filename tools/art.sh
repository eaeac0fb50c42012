#!/bin/sh
# Placeholder art: one solid shape per drawable, its colour telling it apart, with a word on a button's image.
# Writes src/main/res/drawable-xxxhdpi/NAME.png (4 px a dp; ImageButtons show it unscaled). Needs ImageMagick 6 and the DejaVu fonts.
# Usage (from the repository): sh tools/art.sh
out=src/main/res/drawable-xxxhdpi
font=/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf
mkdir -p $out
# name shape(circle square block diamond triangle down tall hexagon) colour size-px word-colour word
while read -r name shape colour px ink word; do
  m=$((px / 2)); e=$((px - 1)); w=$((px * 7 / 8)); h=$m
  case $shape in
    circle) draw="circle $m,$m $m,0" ;;
    square) draw="rectangle 0,$((px / 8)) $e,$((px - 1 - px / 8))"; w=$((px * 31 / 32)) ;;
    block) draw="rectangle 0,0 $e,$e"; w=$((px * 31 / 32)); h=$px ;;
    diamond) draw="polygon $m,0 $e,$m $m,$e 0,$m" ;;
    triangle) draw="polygon 0,0 $e,$m 0,$e" ;;
    down) draw="polygon 0,0 $e,0 $m,$e" ;;
    tall) draw="rectangle $((px / 5)),0 $((e - px / 5)),$e" ;;
    hexagon) draw="polygon $((px / 4)),0 $((e - px / 4)),0 $e,$m $((e - px / 4)),$e $((px / 4)),$e 0,$m" ;;
  esac
  set -- -size ${px}x$px xc:none -fill "$colour" -draw "$draw"
  [ -n "$word" ] && set -- "$@" \( -size ${w}x$h -background none -fill "$ink" \
    -font $font -gravity center caption:"$word" \) -gravity center -composite
  /usr/bin/convert "$@" -strip -depth 8 "$out/$name.png"
done <<'EOF'
ic_chat circle #43A047 160 white Chat
ic_phone circle #1E88E5 160 white Call
ic_phone_blue square #1565C0 160 white Call
ic_videocam_blue circle #3949AB 160 white Video
ic_send square #6D4C41 160 white Send
ic_arrow_forward square #5E35B1 160 white Next
ic_refresh circle #FFB300 160 black Refresh
ic_text_status circle #8E24AA 160 white Text
ic_photo_camera circle #D81B60 160 white Camera
ic_view_statuses circle #00695C 160 white View
ic_change_photo circle #F4511E 160 white Photo
ic_edit circle #546E7A 160 white Edit
ic_save square #2E7D32 160 white Save
ic_mail square #C62828 160 white Mail
ic_web circle #0277BD 160 white Web
ic_social square #AD1457 160 white Social
ic_play_arrow circle #388E3C 192 white Play
ic_pause square #EF6C00 192 white Pause
ic_arrow_back circle #FFFFFF 128 #075E54 Back
ic_volume_off square #FFFFFF 128 #075E54 Mute
ic_volume_up block #FFEB3B 128 black Un mute
ic_broadcast_with_bg circle #795548 96
ic_group_add circle #00897B 96
ic_add_contact square #7CB342 96
ic_share diamond #FB8C00 96
ic_call_made triangle #43A047 64
ic_call_received down #E53935 64
ic_watch_later_green circle #43A047 64
ic_check triangle #9E9E9E 64
ic_done_all square #616161 64
ic_check_read square #1E88E5 64
ic_mic_sent_with_stroke circle #9E9E9E 96
ic_mic_read_with_stroke circle #1E88E5 96
ic_msg_photo square #D81B60 64
ic_msg_video triangle #3949AB 64
ic_msg_audio circle #FB8C00 64
ic_msg_voice hexagon #00ACC1 64
ic_msg_file tall #8D6E63 64
ic_msg_contact diamond #1E88E5 64
ic_msg_location down #E53935 64
ic_notification_audio circle #FFFFFF 96
ic_notification_call square #FFFFFF 96
EOF
